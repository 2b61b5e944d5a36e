/*
 * Copies the key field's text into the value field when it passes two checks, then closes the
 * dialog and hides the keyboard whatever the outcome. The do-while(false) block lets each failed
 * check break straight to the closing steps.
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
 *
 */
public final class TextFieldValidationListener extends ChangeListener {
	public final MapDialogs editor;
	public final TextField keyField;
	public final TextField valueField;
	public final Dialog dialog;
	
	public TextFieldValidationListener(MapDialogs editor, TextField keyField, TextField valueField, Dialog dialog) {
		this.editor = editor;
		this.keyField = keyField;
		this.valueField = valueField;
		this.dialog = dialog;
	}
	
	@Override
	public final void changed(ChangeListener.ChangeEvent event, Actor actor) {
		String key = keyField.getText();
		
		do {
			if(key.equals("")) break;
			
			// Check for type match to make sure they're not
			// trying to input "3.14.148" into an int

			int firstDecimalIndex = key.indexOf('.');
			int secondDecimalIndex = 0;
			
			if(firstDecimalIndex>=0) {
				// Searches only after the first dot, so "3.14.148" gives 1 then 2 and is rejected,
				// while "3.14" gives 1 then -1 and goes on.
				secondDecimalIndex = key.substring(firstDecimalIndex+1).indexOf('.');
			}
			
			if(firstDecimalIndex>=0
			&& secondDecimalIndex>=0) {
				break;
			}
			// Multiple decimal numbers are caught (3.14.148)
			
			int selType = editor.typeSelect.getSelectedIndex();
			
			int type = MapUtil.classifyValue(key);
			
			// Reduces to type==3 or selType!=3: the text is copied unless the selected type index
			// is 3 and classifyValue does not return 3.
			if((type==3)
			|| (type!=3 && selType!=3)) {
				valueField.setText(key);
			}
		} while(false);
		
		Dialog localDialog = dialog;
		localDialog.hide();
		localDialog.clear();
		localDialog.remove();
		Gdx.input.setOnscreenKeyboardVisible(false);
	}
}
