/*
 * On click, closes the dialog, resets the list's font colors to white and clears the flag that
 * marks tileset properties as open.
 */
package app.editor4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.bytes.AppSettings;

/**
 * <li> UI listener used by the editor. </li>
 *
 */
public final class ListDialogCloseClick extends ClickListener {
	
	public final Dialog dialog;
	public final List.ListStyle style;
	
	public ListDialogCloseClick(Dialog dialog, List.ListStyle style) {
		this.dialog = dialog;
		this.style = style;
	}
	
	@Override
	public final void clicked(InputEvent event, float x, float y) {
		dialog.hide();
		dialog.clear();
		Dialog localDialog = dialog;
		localDialog.remove();
		// set() writes into the style's existing Color objects, so every List sharing this style
		// object sees the change.
		style.fontColorUnselected.set(Color.WHITE);
		style.fontColorSelected.set(Color.WHITE);
		AppSettings.instance.tilesetPropertiesOpen = false;
	}
}
