package app.editor4;

import app.editor.MapState;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * OK of the layer rename dialog: shows the new name in the layer row and renames the layer
 * (its index is the name of the rename field).
 */
public final class RenameListener extends ChangeListener {

    public final TextField renameField;
    public final TextField field;
    public final Dialog dialog;

    public RenameListener(TextField renameField, TextField field, Dialog dialog) {
        this.renameField = renameField;
        this.field = field;
        this.dialog = dialog;
    }

    @Override
    public final void changed(ChangeEvent event, Actor actor) {
        final String name = renameField.getText();
        if (!name.equals("")) {
            field.setText(name);
            final int index = Integer.parseInt(renameField.getName());
            MapState.instance.layerGroup.getLayer(index).setName(name);
        }
        dialog.hide();
        dialog.clear();
        dialog.remove();
        Gdx.input.setOnscreenKeyboardVisible(false);
    }
}
