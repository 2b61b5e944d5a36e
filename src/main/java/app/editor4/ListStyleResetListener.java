/*
 * Sets the selected and unselected font colors of the given list style to white, closes the dialog
 * and sets AppSettings.animationOpen to false. It then builds the tileset dialog again through
 * MapDialogs.showTilesetDialog with the same stage and skin.
 */
package app.editor4;

import app.bytes.AppSettings;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Resets list colors and recreates the tileset dialog.
 */
public final class ListStyleResetListener extends ClickListener {

    public final MapDialogs editor;
    public final List.ListStyle listStyle;
    public final Dialog dialog;
    public final Stage stage;
    public final Skin skin;

    public ListStyleResetListener(MapDialogs editor, Stage stage, Dialog dialog, List.ListStyle listStyle, Skin skin) {
        this.editor = editor;
        this.listStyle = listStyle;
        this.dialog = dialog;
        this.stage = stage;
        this.skin = skin;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // The colors are set in place on the style object, so any list still using it draws white
        // text from now on.
        this.listStyle.fontColorSelected.set(Color.WHITE);
        this.listStyle.fontColorUnselected.set(Color.WHITE);

        // Close dialog
        Dialog dialog = this.dialog;
        dialog.hide();
        dialog.clear();
        dialog.remove();
        AppSettings appSettings = AppSettings.instance;
        // animationOpen goes false before showTilesetDialog runs.
        appSettings.animationOpen = false;
        // Recreate tileset dialog
        MapDialogs.showTilesetDialog(
            this.editor, this.stage, this.skin
        );
    }
}
