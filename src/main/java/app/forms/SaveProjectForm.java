/*
 * Builds the widgets of the save-project dialog: a title, a select box of the tile-data format
 * names, and OK and Cancel buttons, with their texts taken from the editor's text bundle. Both
 * buttons use one listener type that is given this form, and mode 0 or 1 tells them apart.
 */
package app.forms;

import app.bytes.SyncLock;
import app.editor.MapState;
import app.editor3.SaveDialogListener;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/** The "save project" form: the tile-data format of the TMX file, OK and Cancel. */
public final class SaveProjectForm
{
	public final Dialog dialog;
	public final Label titleLabel;
	public final SelectBox<String> optionSelect;
	public final TextButton okButton;
	public final TextButton cancelButton;

	public SaveProjectForm(float width, float height, Stage stage, Skin skin)
	{
		dialog = new Dialog("", skin);
		dialog.setBounds(0, 0, width, height);
		dialog.setName("dialog");

		final MapState app = MapState.instance;
		titleLabel = new Label(app.textBundle.get("save_project"), skin);

		optionSelect = new SelectBox<String>(skin);
		optionSelect.setItems(SyncLock.FORMAT_NAMES);

		okButton = new TextButton(app.textBundle.get("button_ok"), skin);
		cancelButton = new TextButton(app.textBundle.get("button_cancel"), skin);

		// The listeners are attached last, after every final field has been assigned, because they
		// receive this form as it stands.
		okButton.addListener(new SaveDialogListener(this, 0));
		cancelButton.addListener(new SaveDialogListener(this, 1));
	}
}
