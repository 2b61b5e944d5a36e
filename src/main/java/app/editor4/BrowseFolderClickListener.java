/*
 * Handles a press in the tileset dialog by launching the system folder picker, but only once a map
 * is loaded. In help mode it opens a tutorial video and returns without touching any state. With
 * no map loaded it shows only the localized "create_new_map" status text, and the dialog stays
 * open. Otherwise it closes the dialog, clears tilesetDialogOpen, resets the shared list style to
 * white and sets folderPickOpen, then starts the picker for a result.
 */
package app.editor4;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cysato.app.android.MainActivity;
import app.bytes.AppSettings;
import app.editor.MapState;
import app.ui.DialogUtils;

public final class BrowseFolderClickListener extends ClickListener {
    public final Dialog dialog;
    public final List.ListStyle style;

    @Override
    public void clicked(InputEvent event, float x, float y) {
        AppSettings settings = AppSettings.instance;
        boolean helpMode = settings.helpMode;
        MapState polb = MapState.instance;
        if (helpMode) {
            MainActivity game = (MainActivity) polb.host.activity;
            game.openTutorialVideo(28);
            return;
        }
        if (settings.mapLoaded) {
            Dialog addTileset = dialog;

            DialogUtils.closeDialog(addTileset);
            settings.tilesetDialogOpen = false;
            // Both colours are written into the style object shared with the closed dialog's list,
            // so its highlight colour no longer applies to any list that uses this style
            // afterwards.
            style.fontColorSelected.set(Color.WHITE); style.fontColorUnselected.set(Color.WHITE);
            settings.folderPickOpen = true;
            // Builds a document URI for the Downloads folder on primary external storage, using
            // the platform's external storage provider authority.
            Uri initialUri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + Environment.DIRECTORY_DOWNLOADS);
            MainActivity game = (MainActivity) polb.host.activity;
            Intent startPicker = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            // Start the folder picker in the public Downloads directory
            if (initialUri != null) {
                startPicker.putExtra("android.provider.extra.INITIAL_URI", initialUri);
            }
            // The chosen folder comes back through the activity's result handling under request
            // code 5, which that handling has to recognise.
            game.startActivityForResult(startPicker, 5);
        } else {
            MainActivity game = (MainActivity) polb.host.activity;
            String s = polb.textBundle.get("create_new_map");
            game.showStatus(s, false, false);
        }
    }

    public BrowseFolderClickListener(Dialog dialog, List.ListStyle style) {
        this.dialog = dialog;
        this.style = style;
    }
}
