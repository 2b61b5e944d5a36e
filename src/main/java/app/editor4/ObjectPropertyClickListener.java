/*
 * Replaces one object-property dialog with the next when a button is clicked. The listener holds
 * the editor, object, skin and stage that the next dialog needs, and its mode picks which dialog
 * that is: 0 opens the property editor with no preset value, and any other mode opens the custom
 * property list.
 */
package app.editor4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Object custom properties: 0 "add" opens the empty property dialog, 1 "cancel" of the property dialog
 * goes back to the property list.
 */
public final class ObjectPropertyClickListener extends ClickListener {

    public final MapDialogs owner;
    public final Dialog dialog;
    public final MapObject object;
    public final Skin skin;
    public final Stage stage;
    public final int mode;

    public ObjectPropertyClickListener(MapDialogs owner, Dialog dialog, MapObject object, Skin skin, Stage stage, int mode) {
        this.owner = owner;
        this.dialog = dialog;
        this.object = object;
        this.skin = skin;
        this.stage = stage;
        this.mode = mode;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        // The current dialog is hidden, emptied and taken off the stage before the next one is
        // built, so only one of the two is ever shown.
        dialog.hide();
        dialog.clear();
        dialog.remove();
        switch (mode) {
            case 0:
                MapDialogs.showObjectPropertyDialog(owner, object, skin, stage, null);
                break;
            default:
                Gdx.input.setOnscreenKeyboardVisible(false);
                MapDialogs.showObjectCustomProperties(owner, object, skin, stage, null);
                break;
        }
    }
}
