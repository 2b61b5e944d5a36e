/*
 * Deletes the checked custom-property rows from a table whose children come in triples: a check
 * box, a name field and a value field. A row backed by an entry in the shared state's property
 * list loses that entry, and the owner then rebuilds the table; a row past the end of the list
 * only loses its three widgets.
 */
package app.editor4;

import app.editor.MapState;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.google.android.gms.internal.ads.Bi;

public final class RemovePropertyRowListener extends ChangeListener {

    public final MapDialogs owner;
    public final Table table;
    public final Skin skin;
    public final Stage stage;

    public RemovePropertyRowListener(MapDialogs owner, Table table, Skin skin, Stage stage) {
        this.owner = owner;
        this.table = table;
        this.skin = skin;
        this.stage = stage;
    }

    @Override
    public final void changed(ChangeEvent event, Actor actor) {
        boolean finalizeStatus = false;
        final SnapshotArray<Actor> dialogRows = table.getChildren();
        // begin takes a snapshot, so widgets removed inside the loop do not shift the array being
        // walked; end below releases it.
        final Object[] actorArray = dialogRows.begin();
        int i = 0;
        final int n = dialogRows.size;

        // each row holds a check box followed by two text fields
        while (i < n) {
            final CheckBox checkBox = (CheckBox)actorArray[i];

            if (checkBox.isChecked()) {
                final MapState state = MapState.instance;
                final Bi customProperties = state.customProperties;
                final ArrayMap<String, Object> propertyList = (ArrayMap<String, Object>)customProperties.b;
                propertyList.shrink();
                final int total = propertyList.size;
                // The child index divided by 3 gives the row number used as the list position: the
                // check box at child 6 is row 2.
                final int shift = i / 3;
                if (total > 0 && shift < total) {
                    ((ArrayMap<String, Object>)customProperties.b).removeIndex(shift);
                    finalizeStatus = true;

                    // The shared row counter drops by one for each stored entry removed and never
                    // goes below zero.
                    if (owner.nextIndex >= 1) {
                        owner.nextIndex--;
                    }
                } else {
                    // A row with no list entry has nothing stored, so only its widgets are
                    // removed; the next two children are its name and value fields.
                    checkBox.remove();
                    final TextField nameField = (TextField)actorArray[i + 1];
                    nameField.remove();
                    final TextField valueField = (TextField)actorArray[i + 2];
                    valueField.remove();
                }
            }
            i += 3;
        }
        dialogRows.end();

        if (finalizeStatus) {
            owner.fillMapPropertyRows(table, skin, stage, false);
        }
    }
}
