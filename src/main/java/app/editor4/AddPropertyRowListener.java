/*
 * Adds one more custom-property row to a map properties table: it raises the owner's shared row
 * counter, then has the owner rebuild the rows.
 */
package app.editor4;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public final class AddPropertyRowListener extends ChangeListener {

    public final MapDialogs owner;
    public final Table table;
    public final Skin skin;
    public final Stage stage;

    public AddPropertyRowListener(MapDialogs owner, Table table, Skin skin, Stage stage) {
        this.owner = owner;
        this.table = table;
        this.skin = skin;
        this.stage = stage;
    }

    @Override
    public final void changed(ChangeEvent event, Actor actor) {
        // Raised before the rebuild call; RemovePropertyRowListener lowers the same counter and
        // never takes it below zero.
        owner.nextIndex++;
        owner.fillMapPropertyRows(table, skin, stage, true);
    }
}
