/*
 * Handles the two buttons of the save-project form. Action 0 stores the chosen format index. If
 * the 'lp' preference is non-empty, it also asks the activity to start a create-document flow for
 * the decoded path with request code 2. Any other action simply cancels. Both branches hide and
 * remove the form's dialog and clear saveProjectOpen.
 */
package app.editor3;

import app.forms.SaveProjectForm;

import android.net.Uri;

import app.bytes.AppSettings;
import app.editor.MapState;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cysato.app.android.MainActivity;

public final class SaveDialogListener extends ClickListener {
	public final SaveProjectForm source;
	public final int action;
	
	public SaveDialogListener(SaveProjectForm source, int action) {
		this.action = action;
		this.source = source;
	}
	
	@Override
	public void clicked(InputEvent event, float x, float y) {
	    switch (this.action) {
	    case 0:
	        AppSettings settings0 = AppSettings.instance;
	        // The format index is stored before any path check, so it changes even when no
	        // document request follows.
	        settings0.formatIndex = source.optionSelect.getSelectedIndex();

	        MapState state = MapState.instance;
	        MainActivity activity = (MainActivity)state.host.activity;
	        String path = activity.getPref("lp");

	        // With an empty 'lp' value no document request is made, but the dialog still closes
	        // below.
	        if (!path.equals("")) {
	            String decodedPath = Uri.decode(path);
	            String filePath;
	            if (decodedPath == null) {
	                filePath = "Map.tmx";
	            } else {
	                filePath = decodedPath;
	            }

	            int spaceIndex = filePath.lastIndexOf(' ');
	            if (spaceIndex > 0) {
	                filePath = filePath.substring(0, spaceIndex);
	            }

	            activity.startCreateDocument("tmx/plain", decodedPath, 2, null);
	        }

	        Dialog dialog0 = this.source.dialog;
	        // hide() starts the dialog's closing action, and remove() then detaches it from the
	        // stage at once.
	        dialog0.hide();
	        dialog0.remove();
	        settings0.saveProjectOpen = false;
	        break;
	    default:
	        Dialog dialog1 = this.source.dialog;
	        dialog1.hide();
	        dialog1.remove();
	        AppSettings settings1 = AppSettings.instance;
	        settings1.saveProjectOpen = false;
	        break;
	    }
	}
	
}
