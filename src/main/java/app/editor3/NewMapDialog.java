/*
 * Builds the widgets for the new-map dialog: an untitled dialog sized to the given width and
 * height, buttons and labels with captions from the MapState text bundle, a name field, four
 * numeric fields, and select boxes for format and orientation. Apply clicks go to a NewMapListener
 * and cancel clicks to an ActionClickListener with mode 2, and each is built with this object. The
 * fields are public and final, so those listeners can read them after construction.
 */
package app.editor3;

import app.bytes.SyncLock;
import app.editor.MapState;
import app.input.ActionClickListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

public final class NewMapDialog
{
	public final Dialog dialog;
	public final TextButton applyButton;
	public final TextButton cancelButton;
	public final Label nameLabel;
	public final Label newMapLabel;
	public final Label formatLabel;
	public final Label orientationLabel;
	public final Label mapWidthLabel;
	public final Label mapHeightLabel;
	public final Label tileWidthLabel;
	public final Label tileHeightLabel;

	public final TextField nameField;
	public final TextField widthField;
	public final TextField heightField;
	public final TextField tileWidthField;
	public final TextField tileHeightField;
	public final SelectBox formatBox;
	public final SelectBox orientationBox;

	public NewMapDialog(float width, float height, Stage stage, Skin skin)
	{
		// The dialog gets an empty title, and setName lets it be found under the name "dialog"
		// among its parent's actors.
		dialog = new Dialog("", skin);
		dialog.setBounds(0, 0, width, height);
		dialog.setName("dialog");

		// MapState.instance must already be set before this constructor runs, because its
		// textBundle supplies every caption built here.
		final MapState app = MapState.instance;
		applyButton = new TextButton(app.textBundle.get("button_apply") , skin);
		cancelButton = new TextButton(app.textBundle.get("button_cancel") , skin);

		nameLabel = new Label(app.textBundle.get("name") , skin);
		newMapLabel = new Label(app.textBundle.get("label_new_map") , skin);
		formatLabel = new Label(app.textBundle.get("label_format") , skin);
		orientationLabel = new Label(app.textBundle.get("label_orientation") , skin);

		mapWidthLabel = new Label(app.textBundle.get("label_map_width") , skin);
		mapHeightLabel = new Label(app.textBundle.get("label_map_height") , skin);
		tileWidthLabel = new Label(app.textBundle.get("label_tile_width") , skin);
		tileHeightLabel = new Label(app.textBundle.get("label_tile_height") , skin);

		nameField = new TextField("", skin);
		nameField.setMessageText("Name");
		// Each field starts empty, and setMessageText only shows a hint while it is empty, so 15,
		// 10, 32 and 32 are placeholders: getText returns "" until the user types something.
		widthField = new TextField("", skin);
		widthField.setMessageText("15");
		widthField.setTextFieldFilter(new DigitFilter());

		heightField = new TextField("", skin);
		heightField.setMessageText("10");
		heightField.setTextFieldFilter(new DigitFilter());

		tileWidthField = new TextField("", skin);
		tileWidthField.setMessageText("32");
		tileWidthField.setTextFieldFilter(new DigitFilter());

		tileHeightField = new TextField("", skin);
		tileHeightField.setMessageText("32");
		tileHeightField.setTextFieldFilter(new DigitFilter());

		formatBox = new SelectBox(skin);
		formatBox.setItems(SyncLock.FORMAT_NAMES);

		// The orientation items are localized and ordered orthogonal then isometric, so in
		// orientationBox index 0 is orthogonal and index 1 is isometric.
		final String[] orientationItems = new String[] { app.textBundle.get("text_orthogonal") ,
				app.textBundle.get("text_isometric") };

		orientationBox = new SelectBox(skin);
		orientationBox.setItems(orientationItems);

		applyButton.addListener(new NewMapListener(this));
		cancelButton.addListener(new ActionClickListener(2, this));
	}

}
