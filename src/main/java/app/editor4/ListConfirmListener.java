/*
 * Serves four property and animation dialogs with one click listener. The constructor used fixes
 * action 0 to 3 and stores two payloads in the untyped primary and secondary fields, which clicked
 * casts back according to action. Action 0 opens a new property edit for a layer, 1 opens an
 * object's property dialog for the selected row, 2 records the selected animation index and
 * reopens the animation dialog, and 3 opens the custom properties of the selected tile. The casts
 * are unchecked, so each field must hold the type its constructor stored.
 */
package app.editor4;

import app.bytes.AppSettings;
import app.ui.DialogUtils;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;

public final class ListConfirmListener extends ClickListener {

    public final MapDialogs editor;
    /**
     * Holds a layer name for action 0, a List of rows for actions 1 and 3, or a tile source name
     * for action 2.
     */
    public final Object primary;
    /**
     * Holds the custom property map for action 0, the MapObject for 1, the animation List for 2,
     * or the tile property map keyed by tile id for 3.
     */
    public final Object secondary;
    public final Dialog dialog;
    public final Skin skins;
    public final Stage stage;
    public final int action;


    // 0
    public ListConfirmListener(MapDialogs editor, Stage stage, Dialog dialog,
                               Skin skin, ArrayMap<String, Object> customProperties, String layerName) {
        this.action=0;
        this.editor = editor;
        this.primary = layerName;
        this.secondary = customProperties;
        this.stage = stage;
        this.skins = skin;
        this.dialog = dialog;
    }

    // 1
    public ListConfirmListener(MapDialogs editor, Dialog dialog,
                               List<String> objectList, MapObject object,
                               Skin skin, Stage stage) {
        this.action=1;
        this.editor = editor;
        this.dialog = dialog;
        this.primary = objectList;
        this.secondary = object;
        this.stage = stage;
        this.skins = skin;
    }

    // 2
    public ListConfirmListener(MapDialogs editor, Stage stage, Dialog dialog,
                               List<String> objectList, Skin skin, String tileSource) {
        this.action=2;
        this.editor = editor;
        this.secondary = objectList;
        this.dialog = dialog;
        this.primary = tileSource;
        this.stage = stage;
        this.skins = skin;
    }

    // 3
    public ListConfirmListener(MapDialogs editor, Stage stage, Dialog dialog,
                               List<String> tileList, Skin skins,
                               ArrayMap<Integer, Object> tilePropertyMap) {
        this.action=3;
        this.editor = editor;
        this.dialog = dialog;
        this.primary = tileList;
        this.secondary = tilePropertyMap;
        this.stage = stage;
        this.skins = skins;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        switch(action) {

            case 0:
                // Null is passed for both the property name and the value, unlike
                // ListActionListener, which passes the selected pair.
                MapDialogs.showPropertyEditDialog(editor,(String)primary, false,
                        (ArrayMap<String, Object>)secondary, null, null, stage, skins);
                dialog.hide();
                dialog.clear();
                dialog.remove();
                break;

            case 1:
                dialog.hide();
                dialog.clear();
                dialog.remove();
                // The selection is read after the dialog is closed; the List still holds it. Only
                // the key before the first colon is passed on.
                String selectedLine = ((List<String>)primary).getSelected();
                if (selectedLine != null){
                    int start = selectedLine.indexOf(":");
                    String choice = selectedLine.substring(0, start);
                    MapDialogs.showObjectPropertyDialog(editor,(MapObject)secondary,skins,stage,choice);
                }
                break;

            case 2:
                int selectedIndex = ((List<String>)secondary).getSelectedIndex();
                // getSelectedIndex gives -1 when nothing is selected, the same value TileAddTask
                // writes when it starts a new animation.
                editor.selectedIndex = selectedIndex;

                dialog.hide();
                dialog.clear();
                dialog.remove();
                // animationOpen is cleared before showAnimationDialog runs for the stored tile
                // source.
                AppSettings.instance.animationOpen = false;
                MapDialogs.showAnimationDialog(editor,(String)primary,stage,skins);
                break;

            default:
                DialogUtils.closeDialog(dialog);
                String selected = ((List<String>)primary).getSelected();
                if (selected != null) {
                    // The row's last token, taken by MapDialogs.lastToken, is parsed as the tile
                    // id and used to look up that tile's property map. A non-numeric token throws
                    // NumberFormatException.
                    int tileId = (Integer.parseInt(MapDialogs.lastToken(selected)));
                    ArrayMap<String, Object> custom = (ArrayMap<String, Object>)
                            ((ArrayMap<Integer, Object>) secondary).get(tileId);
                    MapDialogs.showPropertyEditDialog(editor,null,true,custom,
                            null, null, stage, skins);
                }
                break;
        }
    }
}
