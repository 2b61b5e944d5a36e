/*
 * Holds the resize-map dialog's widgets and a position buffer that ResizeMapListener fills with
 * each object's x in slot 0 and y in slot 1 while filtering objects, so it needs at least two
 * slots.
 */
package app.editor3;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

public final class ResizeMapDialogState
{
	public Dialog dialog;
	public Label titleLabel;
	public Label widthLabel;
	public Label heightLabel;

	public TextField mapWidthField;
	public TextField mapHeightField;

	public float[] positionBuffer;
}
