/*
 * Handles clicks in the custom properties dialog, whose list rows have the form key:value while
 * the entries live in an ArrayMap. The three constructors set the same fields and differ only in
 * parameter order, and that order fixes the action. Action 0 opens the edit dialog for the
 * selected property, 1 removes it, and 2 moves it up one place. Actions 1 and 2 rebuild the dialog
 * from propertyMap afterwards, so the list shows the new content or order.
 */
package app.editor4;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;

public final class ListActionListener extends ClickListener {

    public final int action;
    public final MapDialogs editor;
    public final List<String> list;
    public final ArrayMap<String, Object> propertyMap;
    public final Dialog dialog;
    public final String name;
    public final Stage stage;
    public final Skin skin;

    /**
     * Parameter order (list, name, map, stage, skin, dialog) selects action 0.
     */
    public ListActionListener(MapDialogs editor, List<String> list, String name,
                              ArrayMap<String, Object> propertyMap, Stage stage,
                              Skin skin, Dialog parentDialog) {
        this.action = 0;
        this.editor = editor;
        this.list = list;
        this.name = name;
        this.propertyMap = propertyMap;
        this.stage = stage;
        this.skin = skin;
        this.dialog = parentDialog;
    }

    /**
     * Parameter order (map, list, dialog, name, stage, skin) selects action 1.
     */
    public ListActionListener(MapDialogs editor, ArrayMap<String, Object> propertyMap, List<String> list,
                              Dialog parentDialog, String name, Stage stage, Skin skin) {
        this.action = 1;
        this.editor = editor;
        this.propertyMap = propertyMap;
        this.list = list;
        this.dialog = parentDialog;
        this.name = name;
        this.stage = stage;
        this.skin = skin;
    }

    /**
     * Parameter order (list, map, dialog, name, stage, skin) selects action 2. It differs from the
     * previous constructor only in whether list or map comes first.
     */
    public ListActionListener(MapDialogs editor, List<String> list, ArrayMap<String, Object> propertyMap,
                              Dialog parentDialog, String name, Stage stage, Skin skin) {
        this.action = 2;
        this.editor = editor;
        this.list = list;
        this.propertyMap = propertyMap;
        this.dialog = parentDialog;
        this.name = name;
        this.stage = stage;
        this.skin = skin;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        switch(action) {

            case 0:
                String nameVal = list.getSelected();
                if (nameVal != null) {
                    // The row is split at its first colon, so a value may itself contain colons:
                    // "speed:1:2" gives key "speed" and value "1:2".
                    int start = nameVal.indexOf(':');
                    String properti = nameVal.substring(0, start);
                    String value = nameVal.substring(start + 1);
                    MapDialogs.showPropertyEditDialog(editor,name,false,
                            propertyMap,properti,value,stage,skin);
                    // The edit dialog is shown first, then this dialog is closed.
                    dialog.hide();
                    dialog.clear();
                    dialog.remove();
                }
                break;

            case 1:
                MapDialogs.removeSelectedProperty(editor,list, propertyMap);
                dialog.hide();
                dialog.clear();
                dialog.remove();
                // The dialog is rebuilt from the map so the removed row no longer appears.
                MapDialogs.showCustomPropertiesDialog(editor,name,propertyMap,stage,skin);
                break;

            default:
                String selectedName = list.getSelected();
                if (selectedName != null) {
                    int start = selectedName.indexOf(':');
                    // A row without a colon is ignored.
                    if (start >= 0) {
                        String keyToMove = selectedName.substring(0, start);
                        int index = propertyMap.indexOfKey(keyToMove);
                        // Index 0 is already first, and a key missing from the map gives -1. Both
                        // leave the map unchanged and the dialog open.
                        if (index > 0) {
                            int prev = index - 1;
                            String prevKey = propertyMap.getKeyAt(prev);
                            Object prevValue = propertyMap.getValueAt(prev);
                            // The selected entry's value is read before removal, because removeKey
                            // shifts later entries down.
                            Object left = propertyMap.getValueAt(index);

                            // swap the selected property with the one above it
                            propertyMap.removeKey(prevKey);
                            // Both keys are removed, then reinserted at the lower index first. For
                            // index 3, the moved key goes in at 2 and the old key at 3, giving
                            // back the original size with the two entries swapped.
                            propertyMap.removeKey(keyToMove);

                            propertyMap.insert(prev, keyToMove, left);
                            propertyMap.insert(index, prevKey, prevValue);
                            dialog.hide();
                            dialog.clear();
                            dialog.remove();
                            MapDialogs.showCustomPropertiesDialog(editor,name, propertyMap,stage,skin);
                        }
                    }
                }
                break;
        }
    }
}
