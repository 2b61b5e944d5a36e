/*
 * Selects a tileset in the palette whenever the list's selection changes. It uses the selected
 * name or, when nothing is selected, the first item. An empty list with no selection leaves the
 * palette untouched.
 */
package app.editor4;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import app.editor.MapState;

public final class SelectedItemChangeListener extends ChangeListener {
    public final MapDialogs editor;

    public final List list;

    @Override
    public final void changed(ChangeEvent event, Actor actor) {
        List l = list;
        String s = (String) l.getSelected();
        if (s == null) {
            Array<String> items = l.getItems();
            if (items.size > 0) s = items.get(0);
        }
        if (s != null) {
            // Throws NullPointerException if editor is null; the returned class is unused.
            editor.getClass();
            MapState.instance.palette.selectTileset(s);
        }
    }

    public SelectedItemChangeListener(MapDialogs editor, List list) {
        this.editor = editor;
        this.list = list;
    }
}
