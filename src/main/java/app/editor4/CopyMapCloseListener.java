/*
 * Merges every entry of the editor's tileSourceMap into the target map, then tears down its dialog
 * and passes the same map to MapDialogs.showCustomPropertiesDialog. The map is filled before that
 * call, so the properties dialog opens with the copied entries already in place.
 */
package app.editor4;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Copies the editor's tileset entries into the given map, closes the dialog
 * and reopens the custom properties dialog.
 */
public final class CopyMapCloseListener extends ClickListener {

    public final MapDialogs editor;
    public final ArrayMap map;
    public final Dialog dialog;
    public final String name;
    public final Stage stage;
    public final Skin skin;

    public CopyMapCloseListener(MapDialogs editor, Stage stage, Dialog dialog,
    Skin skin, ArrayMap map, String name) {
        this.editor = editor;
        this.map = map;
        this.dialog = dialog;
        this.name = name;
        this.stage = stage;
        this.skin = skin;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        MapDialogs editor = this.editor;

        // Copy all entries into the given map
        for (Object item : editor.tileSourceMap) {
            // Each item is cast to ObjectMap.Entry and its key to String. An item of another type,
            // or a key that is not a String, throws ClassCastException, and any entries already
            // copied stay in the map. A key the map already holds has its value replaced.
            ObjectMap.Entry entry = (ObjectMap.Entry) item;
            this.map.put((String) entry.key, entry.value);
        }

        // Close dialog
        Dialog dialog = this.dialog;
        // hide, clear and remove are called in that order. clear drops the dialog's children,
        // actions and listeners, and remove detaches it from the stage.
        dialog.hide();
        dialog.clear();
        dialog.remove();

        MapDialogs.showCustomPropertiesDialog(
            editor, this.name, this.map, this.stage, this.skin
        );
    }
}
