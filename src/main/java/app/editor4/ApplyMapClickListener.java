/*
 * Merges the owner's tileSourceMap into an object's property map, then throws away this dialog and
 * builds a new properties dialog for the same object, so the list shows the merged entries.
 */
package app.editor4;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;

/**
 * Object custom properties "paste": puts the copied properties into the object's map and reopens the list.
 */
public final class ApplyMapClickListener extends ClickListener {

    public final MapDialogs owner;
    public final ArrayMap map;
    public final Dialog dialog;
    public final MapObject object;
    public final Skin skin;
    public final Stage stage;

    public ApplyMapClickListener(MapDialogs owner, ArrayMap map, Dialog dialog, MapObject object, Skin skin, Stage stage) {
        this.owner = owner;
        this.map = map;
        this.dialog = dialog;
        this.object = object;
        this.skin = skin;
        this.stage = stage;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        final ArrayMap copied = owner.tileSourceMap;
        for (int i = 0; i < copied.size; i++) {
            // ArrayMap.put replaces the value of a key already present and keeps its position. New
            // keys are appended, so the copied order follows the existing entries.
            map.put(copied.getKeyAt(i), copied.getValueAt(i));
        }
        dialog.hide();
        // The dialog is emptied and taken off the stage rather than reused, because the next line
        // builds a fresh one from the updated map.
        dialog.clear();
        dialog.remove();
        MapDialogs.showObjectCustomProperties(owner, object, skin, stage, null);
    }
}
