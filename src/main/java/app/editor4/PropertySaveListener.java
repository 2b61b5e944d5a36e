/*
 * Saves one custom property from the property editor into an object's ArrayMap, then reopens the
 * custom-properties view for that object with the saved key. Invalid input returns early and
 * leaves the editor open. Valid input closes the editor and hides the on-screen keyboard, and only
 * then writes the map.
 */
package app.editor4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;

public final class PropertySaveListener extends ClickListener {
    public final MapDialogs owner;
    public final TextField nameField;
    public final Dialog dialog;
    public final SelectBox typeBox;
    public final ArrayMap properties;
    public final MapObject mapObject;
    public final Skin skin;
    public final Stage stage;
    public final String oldKey;
    public final TextField valueField;

    public PropertySaveListener(MapDialogs owner, TextField nameField, TextField valueField, Dialog dialog,
            SelectBox typeBox,
            String oldKey,
            ArrayMap properties,
            MapObject mapObject, Skin skin, Stage stage) {
        super();
        this.owner = owner;
        this.nameField = nameField;
        this.valueField = valueField;
        this.dialog = dialog;
        this.typeBox = typeBox;
        this.properties = properties;
        this.mapObject = mapObject;
        this.skin = skin;
        this.stage = stage;
        this.oldKey = oldKey;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        final String key = nameField.getText();
        final String value = valueField.getText();

        // An empty value is rejected; an empty name is not checked.
        if (value.equals("")) return;

        String type = (String) typeBox.getSelected();

        // A Boolean value must be exactly "true" or "false", in lower case.
        if (type.equals("Boolean") && (!value.equals("true") && !value.equals("false")))
            return;

        final Dialog dialog = this.dialog;

        dialog.hide();
        dialog.clear();
        dialog.remove();
        Gdx.input.setOnscreenKeyboardVisible(false);

        ArrayMap propertiesLocal = this.properties;
        String oldKey = this.oldKey;

        // an edited property replaces its previous key
        if (oldKey != null && propertiesLocal.containsKey(oldKey)) {
            // Removing the old key first means a renamed property drops its old entry instead of
            // leaving both; with an unchanged key the entry is removed and then added back.
            propertiesLocal.removeKey(oldKey);
        }

        properties.put(key, value);

        MapObject mapObject = this.mapObject;
        MapDialogs owner = this.owner;
        Skin skin = this.skin;
        Stage stage = this.stage;
        // The saved key is passed on to the reopened custom-properties view.
        MapDialogs.showObjectCustomProperties(owner, mapObject, skin, stage, key);
    }
}
