/*
 * Confirms a name-entry dialog. It closes the dialog and the on-screen keyboard, then places an
 * object named from the text field at the position and layer captured when the listener was built,
 * passing the replace flag through. Finally it marks the text dialog as closed.
 */
package app.input;

import app.bytes.AppSettings;
import app.bytes.MapUtil;
import app.editor.ObjectTileLayer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class TextFieldConfirmListener extends ClickListener {
    public final MapEditor owner;
    public final Table dialog;
    public final TextField textField;
    public final float positionX;
    public final float positionY;
    public final ObjectTileLayer target;
    public final boolean replaceExisting;

    public TextFieldConfirmListener(MapEditor owner, Table dialog, TextField textField,
                                    float positionX, float positionY, ObjectTileLayer target, boolean replaceExisting) {
        this.owner = owner;
        this.dialog = dialog;
        this.textField = textField;
        this.positionX = positionX;
        this.positionY = positionY;
        this.target = target;
        this.replaceExisting = replaceExisting;
    }

    @Override
    public final void clicked(InputEvent inputEvent, float x, float y) {
        // The dialog is removed before placing, so it is already gone when placeObject runs.
        dialog.remove();
        Gdx.input.setOnscreenKeyboardVisible(false);
        String name = textField.getText();
        // The raw text is passed through stripTrailingSpecials before it becomes the object's
        // name.
        name = MapUtil.stripTrailingSpecials(name);
        owner.placeObject(positionX, positionY, target, name, replaceExisting);
        // The flag is cleared only after placeObject returns, so it stays set while the object is
        // being placed.
        AppSettings.instance.textDialogOpen = false;
    }

}
