/*
 * Reacts to a press by tearing down its dialog and rebuilding the tileset dialog through
 * MapDialogs.showTilesetDialog. Before the rebuild it clears tilesetDialogOpen and resets the
 * shared list style's font colours to white.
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

public final class CloseDialogClickListener extends ClickListener {
    public final MapDialogs editor;
    public final Dialog dialog;
    public final List.ListStyle style;
    public final Stage stage;
    public final Skin skin;

    @Override
    public void clicked(InputEvent event, float x, float y) {
        Dialog addTileset = dialog;
        // The order is hide, then clear, then remove: the dialog loses its children and leaves the
        // stage, so this instance is not shown again.
        addTileset.hide(); addTileset.clear(); addTileset.remove();
        AppSettings.instance.tilesetDialogOpen = false;
        style.fontColorSelected.set(Color.WHITE); style.fontColorUnselected.set(Color.WHITE);
        Stage stage = this.stage;
        Skin skin = this.skin;
        // The stage and skin this listener was built with are handed on for building the
        // replacement dialog.
        MapDialogs.showTilesetDialog(editor, stage, skin);
    }

    public CloseDialogClickListener(MapDialogs editor, Stage stage, Dialog dialog, List.ListStyle style, Skin skin) {
        this.editor = editor;
        this.dialog = dialog;
        this.style = style;
        this.stage = stage;
        this.skin = skin;
    }
}
