/*
 * Closes the current dialog and opens the tile selection dialog for key on click. First it sets
 * the list style's selected and unselected font colours to white and raises
 * AppSettings.tilesetLoading.
 */
package app.editor4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.bytes.AppSettings;

public final class SelectTileClickListener extends ClickListener {

    public final MapDialogs owner;
    public final Dialog dialog;
    public final String key;
    public final List.ListStyle style;
    public final Stage stage;
    public final Skin skin;

    public SelectTileClickListener(final MapDialogs owner, Dialog dialog, final List.ListStyle style, final String key, Stage stage, Skin skin) {
        this.owner = owner;
        this.dialog = dialog;
        this.style = style;
        this.key = key;
        this.stage = stage;
        this.skin = skin;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        dialog.hide();
        dialog.clear();
        dialog.remove();
        // set copies white into the style's existing Color objects, so every list that shares this
        // style changes too.
        style.fontColorSelected.set(Color.WHITE);
        style.fontColorUnselected.set(Color.WHITE);
        // The loading flag is raised before showTileSelectDialog is called, so it is already set
        // while that dialog is built.
        AppSettings.instance.tilesetLoading = true;
        final Stage stage = this.stage;
        final Skin skin = this.skin;
        MapDialogs.showTileSelectDialog(owner, key, stage, skin);
    }

}
