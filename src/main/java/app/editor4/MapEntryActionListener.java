/*
 * Acts on the tile custom property maps shown in two linked lists. Each keyList row carries a map
 * index after its last colon, and each valueList row holds "name: value" text. Mode 0 opens the
 * property edit dialog for the selected entry, mode 1 removes the selected entry or the whole row,
 * and any other mode moves the selected property one place up. Every path parses the row index the
 * same way and looks up that row's map in the shared map field. Modes 1 and 2 close the dialog and
 * reopen showTileCustomProperties, so the lists are rebuilt from the changed maps.
 */
package app.editor4;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;

public final class MapEntryActionListener extends ClickListener {

    /**
     * 0 edits, 1 removes, and any other value reorders; the second constructor always sets 0.
     */
    public final int mode;
    public final MapDialogs owner;
    public final List keyList;
    public final ArrayMap<Integer, ArrayMap<String, String>> map;
    public final List valueList;
    public final Stage stage;
    public final Skin skin;
    public final Dialog dialog;

    public MapEntryActionListener(MapDialogs owner, List keyList, ArrayMap<Integer, ArrayMap<String, String>> map, List valueList, Dialog dialog, final Stage stage, final Skin skin, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.keyList = keyList;
        this.map = map;
        this.valueList = valueList;
        this.dialog = dialog;
        this.stage = stage;
        this.skin = skin;
    }

    public MapEntryActionListener(MapDialogs owner, List keyList, List valueList, ArrayMap<Integer, ArrayMap<String, String>> map, final Stage stage, final Skin skin, Dialog dialogToClose) {
        mode = 0;
        this.owner = owner;
        this.keyList = keyList;
        this.valueList = valueList;
        this.map = map;
        this.stage = stage;
        this.skin = skin;
        this.dialog = dialogToClose;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        switch (mode) {
            case 0:
                String rowKeysChoice = (String) keyList.getSelected();
                if (rowKeysChoice != null) {
                    // The index text starts two characters after the last colon, skipping the
                    // colon and one space; e.g. "Tile: 12" gives "12", which is parsed to 12.
                    int start = rowKeysChoice.lastIndexOf(':') + 2;
                    String rowIndex = rowKeysChoice.substring(start);
                    String propertyChoice = (String) valueList.getSelected();
                    if (propertyChoice != null) {
                        // The entry is split at its first colon and the value starts two
                        // characters later; e.g. "speed: 5" gives name "speed" and value "5".
                        int propertyNameIndex = propertyChoice.indexOf(':');
                        String propertyName = propertyChoice.substring(0, propertyNameIndex);
                        String propertyValue = propertyChoice.substring(propertyNameIndex + 2);
                        Integer rowParsedIndex = Integer.parseInt(rowIndex);
                        final ArrayMap<String, String> properties = map.get(rowParsedIndex);
                        final Stage stage = this.stage;
                        final Skin skin = this.skin;
                        // The edit dialog gets the row's own map along with the split name and
                        // value, and this dialog is removed only after the edit dialog has been
                        // opened.
                        MapDialogs.showPropertyEditDialog(owner, null, true, properties, propertyName, propertyValue, stage, skin);
                        dialog.hide();
                        dialog.clear();
                        dialog.remove();
                    }
                }
                break;
            case 1:
                // Nothing happens when no row is selected; otherwise the dialog is always rebuilt
                // after the removal below.
                String rowKeysChoiceToRemove = (String) keyList.getSelected();
                if (rowKeysChoiceToRemove != null) {
                    int start = rowKeysChoiceToRemove.lastIndexOf(':') + 2;
                    String rowIndex = rowKeysChoiceToRemove.substring(start);
                    Integer rowParsedIndex = Integer.parseInt(rowIndex);
                    final ArrayMap<String, String> properties = map.get(rowParsedIndex);
                    // A map with one entry under a non-null key, or with several entries, loses
                    // only the property selected in valueList. A map with one entry under a null
                    // key, with no entries, or a row with no map at all, is dropped from map as a
                    // whole row.
                    if (properties != null) {
                        if (properties.size == 1) {
                            String value = properties.getKeyAt(0);
                            if (value != null) {
                                MapDialogs.removeSelectedProperty(owner, valueList, properties);
                            } else {
                                map.removeKey(rowParsedIndex);
                            }
                        } else if (properties.size > 1) {
                            MapDialogs.removeSelectedProperty(owner, valueList, properties);
                        } else {
                            map.removeKey(rowParsedIndex);
                        }
                    } else {
                        map.removeKey(rowParsedIndex);
                    }
                    dialog.hide();
                    dialog.clear();
                    dialog.remove();
                    MapDialogs.showTileCustomProperties(owner, stage, skin);
                }
                break;
            default:
                // A move happens only when a row and a property are both selected and the property
                // sits below the first position; in every other case the dialog is left open and
                // unchanged.
                String rowKeysChoiceForReorder = (String) keyList.getSelected();
                if (rowKeysChoiceForReorder != null) {
                    int start = rowKeysChoiceForReorder.lastIndexOf(':') + 2;
                    String rowIndex = rowKeysChoiceForReorder.substring(start);
                    Integer rowParsedIndex = Integer.parseInt(rowIndex);
                    final ArrayMap<String, String> properties = map.get(rowParsedIndex);
                    String propertyChoice = (String) valueList.getSelected();
                    if (propertyChoice != null) {
                        int propertyNameIndex = propertyChoice.indexOf(':');
                        // A property entry without a colon is ignored rather than split.
                        if (propertyNameIndex >= 0) {
                            String propertyName = propertyChoice.substring(0, propertyNameIndex);
                            int propertyIndex = properties.indexOfKey(propertyName);
                            // if not first index
                            if (propertyIndex > 0) {
                                int reverseIndex = propertyIndex - 1;
                                String secondPropertyName = properties.getKeyAt(reverseIndex);
                                String secondPropertyData = properties.getValueAt(reverseIndex);
                                String firstPropertyNamePropertyData = properties.getValueAt(propertyIndex);
                                // Both values are read before the keys are removed, and both keys
                                // are removed before inserting, so the insert indices count on the
                                // shortened map: [a, b, c] becomes [a], then [a, c], then [a, c,
                                // b].
                                properties.removeKey(secondPropertyName);
                                properties.removeKey(propertyName);
                                properties.insert(reverseIndex, propertyName, firstPropertyNamePropertyData);
                                properties.insert(propertyIndex, secondPropertyName, secondPropertyData);
                                dialog.hide();
                                dialog.clear();
                                dialog.remove();
                                final Stage stage = this.stage;
                                final Skin skin = this.skin;
                                MapDialogs.showTileCustomProperties(owner, stage, skin);
                            }
                        }
                    }
                }
                break;
        }

    }

}
