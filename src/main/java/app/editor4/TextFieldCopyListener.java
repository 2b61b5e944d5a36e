/*
 * Copies the source field's text, passed through MapUtil.stripTrailingSpecials, into the target
 * field, then closes the dialog and hides the on-screen keyboard.
 */
package app.editor4;

import app.bytes.MapUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * <li> UI listener used by the editor. </li>
 *
 */
public final class TextFieldCopyListener extends ChangeListener {
	
	public final TextField sourceField;
	public final TextField targetField;
	public final Dialog dialog;
	
	public TextFieldCopyListener(TextField sourceField, TextField targetField, Dialog dialog) {
		this.sourceField = sourceField;
		this.targetField = targetField;
		this.dialog = dialog;
	}
	
	@Override
	public final void changed(ChangeListener.ChangeEvent event, Actor actor) {
		
		String key = sourceField.getText();
		// An empty source leaves the target's text unchanged; the dialog is closed either way.
		if(!key.equals("")) {
			String cleaned = MapUtil.stripTrailingSpecials(key);
			targetField.setText(cleaned);
		}
		
		dialog.hide();
		dialog.clear();
		Dialog localDialog = dialog;
		localDialog.remove();
		Gdx.input.setOnscreenKeyboardVisible(false);
	}
}
