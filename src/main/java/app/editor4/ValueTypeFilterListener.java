/*
 * Clears the value field and swaps its character filter whenever the property type selection
 * changes, keyed on the selected item's string form.
 */
package app.editor4;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public final class ValueTypeFilterListener extends ChangeListener {

    public final MapDialogs owner;
    public final TextField field;
    public final SelectBox typeBox;

    public ValueTypeFilterListener(MapDialogs owner, SelectBox typeBox, TextField field) {
        this.owner = owner;
        this.field = field;
        this.typeBox = typeBox;
    }

    @Override
    public final void changed(ChangeEvent event,Actor actor) {
        TextField field = this.field;
        // The text is cleared first, so a value typed for the previous type does not carry over.
        field.setText(null);
        // Boolean and String both get the letters-and-underscore filter; a type not listed here
        // keeps whatever filter the field already had.
        switch (String.valueOf(typeBox.getSelected())){
            case "Boolean" :
                field.setTextFieldFilter(new IdentifierInputFilter());
                break;
            case "String" :
                field.setTextFieldFilter(new IdentifierInputFilter());
                break;
            case "Integer" :
            case "Int" :
                field.setTextFieldFilter(new IntegerInputFilter());
                break;
            case "Float" :
                field.setTextFieldFilter(new FloatInputFilter());
                break;
        }
    }
}
