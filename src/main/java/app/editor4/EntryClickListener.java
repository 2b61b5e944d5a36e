/*
 * Handles two kinds of button, chosen by the constructor that built the listener. Mode 1, built
 * from a tileset List, removes the selected tileset from the shared MapState palette, reloads the
 * palette and refills the list; in help mode it instead opens tutorial video 31. Mode 0, built
 * from a properties Table and its Dialog, rebuilds the custom property maps held in
 * MapState.customProperties from the table's text fields. It then closes the dialog.
 */
package app.editor4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.google.android.gms.internal.ads.Bi;
import com.cysato.app.android.MainActivity;
import app.editor.MapState;
import app.bytes.AppSettings;
import app.ui.DialogUtils;

public final class EntryClickListener extends ClickListener {

    public final MapDialogs owner;
    public final Actor entry;
    public final Table table;

    public final int mode;

    public EntryClickListener(MapDialogs owner, List selectable, Table table, Skin skin) {
        mode = 1;
        this.owner = owner;
        this.entry = selectable;
        this.table = table;
    }

    public EntryClickListener(MapDialogs owner, Table table, Dialog dialog) {
        mode = 0;
        this.owner = owner;
        this.table = table;
        this.entry = dialog;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        switch (mode) {
            case 1:
                // In help mode the button shows a tutorial instead of deleting, so no tileset is
                // removed.
                if (!AppSettings.instance.helpMode) {
                    List selectable = (List) entry;
                    String choice = (String) selectable.getSelected();
                    // getSelected returns null when nothing is selected, and the click then does
                    // nothing.
                    if (choice != null) {

                        final MapState state = MapState.instance;

                        // The palette drops the tileset and reloads before fillTilesetList
                        // rebuilds the table, so the refilled list reflects the palette after the
                        // removal.
                        state.palette.removeTileset(choice);
                        state.palette.reload();
                        MapDialogs.fillTilesetList(table, selectable);
                    }
                } else {
                    final MapState state = MapState.instance;
                    ((MainActivity) state.host.activity).openTutorialVideo(31);
                }
                break;
            case 0:
                final MapState state = MapState.instance;
                // Both maps b and c_3 are emptied first, so the result holds only the rows
                // currently in the table; the new pairs are then written into b.
                Bi customProperties = state.customProperties;
                ((ArrayMap) customProperties.b).clear();
                ((ArrayMap) customProperties.c_3).clear();
                ArrayMap<String, String> added = (ArrayMap<String, String>) customProperties.b;
                SnapshotArray<Actor> actorArray = table.getChildren();
                Object[] actors = actorArray.begin();
                // Table children come in groups of three per row, with the key field at offset 1
                // and the value field at offset 2, so the loop steps by 3; e.g. with 6 children i
                // takes 0 and 3, reading fields 1, 2 and 4, 5.
                for (int i = 0, n = actorArray.size; i < n; i += 3) {
                        TextField textField = (TextField) actors[i + 1];
                        TextField valueField = (TextField) actors[i + 2];
                        String key = textField.getText();
                        String value = valueField.getText();
                        // A row with an empty key or value is dropped, so clearing either field
                        // removes that property on save.
                        if (key.equals("") || value.equals("")) {
                            continue;
                        }
                        // ArrayMap.put replaces the value of a key already present, so when two
                        // rows share a key the later row's value wins.
                        added.put(key, value);
                }
                actorArray.end();
                // The flag is reset before the dialog closes, so other code sees the properties
                // dialog as closed.
                AppSettings.instance.propertiesDialogOpen = false;
                Gdx.input.setOnscreenKeyboardVisible(false);
                DialogUtils.closeDialog((Dialog) entry);
                break;
        }
    }

}
