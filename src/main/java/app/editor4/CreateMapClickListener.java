/*
 * Gates the document picker behind a loaded map. In help mode it opens a tutorial video and
 * returns. With no map it shows the "create_new_map" status text and leaves the dialog open. With
 * a map it closes the dialog, clears tilesetDialogOpen, resets the shared list style to white and
 * asks the activity to open its document picker with a null argument.
 */
package app.editor4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cysato.app.android.MainActivity;
import app.bytes.AppSettings;
import app.editor.MapState;
import app.ui.DialogUtils;

public final class CreateMapClickListener extends ClickListener {
    public final Dialog dialog;
    public final List.ListStyle style;

    @Override
    public void clicked(InputEvent event, float x, float y) {
        AppSettings settings = AppSettings.instance;
        boolean helpMode = settings.helpMode;
        MapState polb = MapState.instance;
        if (helpMode) {
            MainActivity game = (MainActivity) polb.host.activity;
            game.openTutorialVideo(27);
            return;
        }
        // Only this branch closes the dialog, so a press without a loaded map leaves the tileset
        // dialog on screen under the status message.
        if (settings.mapLoaded) {
            Dialog addTileset = dialog;

            DialogUtils.closeDialog(addTileset);
            settings.tilesetDialogOpen = false;
            // The style is shared with the dialog's list, so its colours are reset here before the
            // picker takes over.
            style.fontColorSelected.set(Color.WHITE); style.fontColorUnselected.set(Color.WHITE);
            MainActivity game = (MainActivity) polb.host.activity;
            game.openDocumentPicker(null);
        } else {
            MainActivity game = (MainActivity) polb.host.activity;
            String s = polb.textBundle.get("create_new_map");
            game.showStatus(s, false, false);
        }
    }

    public CreateMapClickListener(Dialog dialog, List.ListStyle style) {
        this.dialog = dialog;
        this.style = style;
    }
}
