/*
 * Text-field filter that accepts only the ASCII digits 0 to 9, so signs and decimal points cannot
 * be typed.
 */
package app.editor4;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;

public final class IntegerInputFilter implements TextField.TextFieldFilter {

    @Override
    public final boolean acceptChar(TextField field, char c) {
        return Character.toString(c).matches("^[0-9]");
    }
}
