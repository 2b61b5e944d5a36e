/*
 * Acts on the property selected in an object's custom-property list. The map key is the list text
 * up to the first colon. Mode 0 swaps that entry with the one before it, and any other mode
 * removes it. The dialog is then discarded and rebuilt for the same object, given the moved key,
 * or null after a removal.
 */
package app.editor4;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;

/**
 * Object custom properties: 0 moves the selected property one up, 1 removes it; then the list is reopened.
 */
public final class RemoveEntryClickListener extends ClickListener {

    public final MapDialogs owner;
    public final List list;
    public final ArrayMap map;
    public final Dialog dialog;
    public final MapObject object;
    public final Skin skin;
    public final Stage stage;
    public final int mode;

    public RemoveEntryClickListener(MapDialogs owner, List list, ArrayMap map, Dialog dialog, MapObject object, Skin skin, Stage stage, int mode) {
        this.owner = owner;
        this.list = list;
        this.map = map;
        this.dialog = dialog;
        this.object = object;
        this.skin = skin;
        this.stage = stage;
        this.mode = mode;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        final String selected = (String) list.getSelected();
        if (selected == null) return;
        final int start = selected.indexOf(':');
        // Text without a colon leaves the map and the dialog untouched.
        if (start < 0) return;
        String key = selected.substring(0, start);
        switch (mode) {
            case 0: {
                final int index = map.indexOfKey(key);
                // An index of 0 (already first) or -1 (key not in the map) returns without
                // rebuilding the dialog.
                if (index < 1) return;
                final int prev = index - 1;
                final Object prevKey = map.getKeyAt(prev);
                final Object prevValue = map.getValueAt(prev);
                final Object value = map.getValueAt(index);
                // Both entries are removed before reinserting, so the positions count in the
                // shortened map. Keys [a,b,c] moving c at index 2: removing b and c leaves [a],
                // inserting c at 1 gives [a,c], and inserting b at 2 gives [a,c,b].
                map.removeKey(prevKey);
                map.removeKey(key);
                map.insert(prev, key, value);
                map.insert(index, prevKey, prevValue);
                break;
            }
            default:
                map.removeKey(key);
                // After a removal there is no key left to hand to the rebuilt dialog.
                key = null;
                break;
        }
        dialog.hide();
        dialog.clear();
        dialog.remove();
        MapDialogs.showObjectCustomProperties(owner, object, skin, stage, key);
    }
}
