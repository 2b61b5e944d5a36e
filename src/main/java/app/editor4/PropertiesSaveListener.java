/*
 * Writes the rows of a layer properties table back into that layer's MapProperties when its change
 * event fires, then hides the keyboard and removes the dialog. The table's name holds the layer
 * index in MapState.layerGroup. Existing properties are cleared first, so the layer ends up
 * holding only the non-empty rows. Each row is stored with the type MapUtil.classifyValue assigns
 * to its text.
 */
package app.editor4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.SnapshotArray;
import app.editor.MapState;
import app.bytes.MapUtil;

public final class PropertiesSaveListener extends ChangeListener {

    public final Table table;
    public final Dialog dialog;

    public PropertiesSaveListener(Table table, Dialog dialog) {
        this.table = table;
        this.dialog = dialog;
    }

    @Override
    public final void changed(ChangeEvent event, Actor actor) {

        // The table name must be a plain integer, or parseInt throws.
        int index = Integer.parseInt(table.getName());
        final MapState state = MapState.instance;
        MapProperties properties = state.layerGroup.getLayer(index).getProperties();
        properties.clear();
        SnapshotArray<Actor> actorArray = table.getChildren();
        Object[] actors = actorArray.begin();
        // Each row is three children, with the key field at offset 1 and the value field at offset
        // 2; begin and end bracket the read of the snapshot array.
        for (int i = 0, n = actorArray.size; i < n; i += 3) {
            TextField textField = (TextField) actors[i + 1];
            TextField valueField = (TextField) actors[i + 2];
            String key = textField.getText();
            String value = valueField.getText();
            // A row with an empty key or value is skipped, so after the clear above that property
            // is gone from the layer.
            if (key.equals("") || value.equals("")) {
                continue;
            }
            // Each parse call runs only on text that classifyValue put in that class; a code
            // outside 0 to 3 matches no case, so that row is not stored.
            int type = MapUtil.classifyValue(value);
            // 0: integer, 1: float, 2: string, 3: boolean
            switch (type) {
                case 0:
                    properties.put(key, Integer.parseInt(value));
                    break;
                case 1:
                    properties.put(key, Float.parseFloat(value));
                    break;
                case 2:
                    properties.put(key, value);
                    break;
                case 3:
                    properties.put(key, Boolean.parseBoolean(value));
                    break;
            }
        }
        actorArray.end();
        Gdx.input.setOnscreenKeyboardVisible(false);
        // hide starts the dialog's closing; setVisible(false) and remove then take it off screen
        // and out of the stage at once.
        dialog.hide();
        dialog.setVisible(false);
        dialog.remove();
    }

}
