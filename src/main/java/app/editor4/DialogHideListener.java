/*
 * Closes a dialog on change and hides the on-screen keyboard, with no other effect.
 */
package app.editor4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * <li> UI listener used by the editor. </li>
 *
 */
public final class DialogHideListener extends ChangeListener {
	
	public final Dialog dialog;
	
	public DialogHideListener(Dialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void changed(ChangeListener.ChangeEvent event, Actor actor) {
		dialog.hide();
		// clear() drops the fade-out action that hide() queued, so the remove() below takes the
		// dialog off the stage at once.
		dialog.clear();
		Dialog localDialog = dialog;
		localDialog.remove();
		Gdx.input.setOnscreenKeyboardVisible(false);
	}
}
