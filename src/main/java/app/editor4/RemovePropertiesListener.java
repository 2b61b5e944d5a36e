/*
 * Deletes from a layer's MapProperties each property whose row checkbox is ticked, then refills
 * the table rows from the updated properties. Rows are groups of three children: a CheckBox, the
 * key TextField and a value field. The layer index comes from the table's name.
 */
package app.editor4;

import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.SnapshotArray;
import app.editor.MapState;

public final class RemovePropertiesListener extends ChangeListener {

    public final Table table;
    public final MapDialogs owner;
    public final Skin skin;
    public final Stage stage;

    public RemovePropertiesListener(MapDialogs owner, Table table, Skin skin, Stage stage) {
        this.owner = owner;
        this.table = table;
        this.skin = skin;
        this.stage = stage;
    }

    @Override
    public final void changed(ChangeEvent event, Actor actor) {
        SnapshotArray<Actor> actorArray = table.getChildren();
        Object[] actors = actorArray.begin();
        // begin returns a snapshot, so when fillPropertyRows rebuilds the table's children inside
        // the loop, the loop keeps walking the old rows until end releases the snapshot.
        for (int i = 0, n = actorArray.size; i < n; i += 3) {
        	CheckBox box = (CheckBox) actors[i];
            if (box.isChecked()) {
                TextField textField = (TextField) actors[i + 1];
                String key = textField.getText();
                int index = Integer.parseInt(table.getName());
                final MapState state = MapState.instance;
                MapProperties properties = state.layerGroup.getLayer(index).getProperties();
                properties.remove(key);
                // The table is refilled once for each ticked box, each time from the properties as
                // they stand after that removal.
                MapDialogs.fillPropertyRows(owner, table, properties, skin, stage, false);
            }
        }
        actorArray.end();
    }

}
