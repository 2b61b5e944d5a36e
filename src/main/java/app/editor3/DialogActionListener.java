/*
 * Handles clicks on the tile-replace dialog's buttons according to mode. Mode 0 closes the dialog,
 * clears the open flag and hides the on-screen keyboard. Any other mode sets the tileset-loading
 * flag and hides the dialog without closing it. It then starts a background TaskRunnable with task
 * number 15 for mode 1 or 16 for other modes, passing this listener to it.
 */
package app.editor3;

import app.ui.DialogUtils;
import app.bytes.AppSettings;
import app.task.TaskRunnable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class DialogActionListener extends ClickListener
{
	public final int mode;
	public final TileReplaceDialogState owner;

	public DialogActionListener(TileReplaceDialogState owner, int mode)
	{
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void clicked(InputEvent event, float x, float y)
	{
		switch(mode)
		{
			case 0:
			{
				DialogUtils.closeDialog(owner.dialog);
				AppSettings.instance.replaceDialogOpen = false;
				Gdx.input.setOnscreenKeyboardVisible(false);
				break;
			}
			case 1:
			{
				AppSettings.instance.tilesetLoading = true;
				owner.dialog.setVisible(false);
				(new Thread(new TaskRunnable(15, this))).start();
				break;
			}
			default:
			{
				AppSettings.instance.tilesetLoading = true;
				owner.dialog.setVisible(false);
				(new Thread(new TaskRunnable(16, this))).start();
			}
		}
	}
}
