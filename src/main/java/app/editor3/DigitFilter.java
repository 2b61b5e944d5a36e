/*
 * Text field filter that accepts a typed character only when it is an ASCII digit 0 to 9.
 */
package app.editor3;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;

public final class DigitFilter implements TextField.TextFieldFilter {
	@Override
	public boolean acceptChar(TextField textField, char c) {
		return Character.toString(c).matches("^[0-9]");
	}
}
