/*
 * Click handler for the export chooser's buttons; action picks the branch. Action 0 starts a
 * TaskRunnable with code 13 on a new thread. Action 1 closes the owner's dialog. Action 2 starts
 * BinExportTask on a new thread and closes the dialog. Any other value starts a TaskRunnable with
 * code 14. While help mode is on, actions 2 and above open a tutorial video instead.
 */
package app.editor3;

import app.bytes.AppSettings;
import app.editor.MapState;
import app.task.ExportDialogHolder;
import app.task.TaskRunnable;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cysato.app.android.MainActivity;

public final class ExportMenuListener extends ClickListener {
	public final int action;
	public final ExportDialogHolder owner;
	
	public ExportMenuListener(ExportDialogHolder owner, int action) {
		this.action = action;
		this.owner = owner;
	}
	
	@Override
	public void clicked(InputEvent event, float x, float y) {
	    // Action 0 leaves the dialog open; only actions 1 and 2 close it here.
	    switch (this.action) {
	    case 0:
	        Thread thread0 = new Thread(new TaskRunnable(13, this));
	        thread0.start();
	        break;
	    case 1:
	        ExportDialogHolder.closeDialog(this.owner);
	        break;
	    case 2:
	        if (!AppSettings.instance.helpMode) {
	            Thread thread1 = new Thread(new BinExportTask());
	            thread1.start();
	            ExportDialogHolder.closeDialog(this.owner);
	        } else {
	            ((MainActivity) MapState.instance.host.activity).openTutorialVideo(23);
	        }
	        break;
	    default:
	        // default: handle 3 and any other case
	        if (!AppSettings.instance.helpMode) {
	            (new Thread(new TaskRunnable(14, this))).start();
	        } else {
	            ((MainActivity) MapState.instance.host.activity).openTutorialVideo(24);
	        }
	        break;
	    }
	}
	
}
