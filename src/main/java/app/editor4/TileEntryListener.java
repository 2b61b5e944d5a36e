/*
 * Handles clicks in a tileset's animation dialog, where name holds the tileset name and mode picks
 * the action. Mode 0 parses the selected type-list entry into a frame index and an interval, then
 * replaces the dialog with an interval editor. Its Apply button goes to FrameTileEditListener and
 * its Cancel button to DialogChoiceListener. Mode 1 removes the selected frame from the animation
 * found by MapDialogs.findSelectedFrame, or removes the whole animation when no frame is selected.
 * Other modes move the selected frame one place earlier. Modes other than 0 keep tiles and
 * durations aligned by position, then close the dialog and reopen it through showAnimationDialog.
 */
package app.editor4;

import app.bytes.AppSettings;
import app.editor.MapState;
import app.ui.DialogUtils;
import app.effects.AnimatedTileSet;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Edits the frames of an animation: changes a frame interval, removes a frame
 * or the whole animation, or moves a frame one position up.
 */
public final class TileEntryListener extends ClickListener {

    public final int mode;
    public final MapDialogs editor;
    public final String name;
    public final List typeList;
    public final List valueList;
    public final Dialog dialog;
    public final Stage stage;
    public final Skin skin;

    /**
     * This constructor always builds a mode 0 listener. name comes after dialog here but second in
     * the other constructor, so the argument order differs between the two.
     */
    public TileEntryListener
            (MapDialogs editor, List typeList, List valueList, Dialog dialog, String name, Stage stage, Skin skin) {

        this.mode = 0;
        this.editor = editor;
        this.typeList = typeList;
        this.valueList = valueList;
        this.dialog = dialog;
        this.name = name;
        this.stage = stage;
        this.skin = skin;
    }

    public TileEntryListener(
            MapDialogs editor, String name, List typeList, List valueList, Dialog dialog, Stage stage, Skin skin, int mode) {

        this.mode = mode;
        this.editor = editor;
        this.name = name;
        this.typeList = typeList;
        this.valueList = valueList;
        this.dialog = dialog;
        this.stage = stage;
        this.skin = skin;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {

        switch (this.mode) {

            case 0: {
                String name = (String)this.typeList.getSelected();
                String text = (String)this.valueList.getSelected();

                // Both lists need a selection. Otherwise nothing changes and the dialog stays
                // open.
                if (text == null || name == null) {
                    return;
                }

                Dialog dialog = this.dialog;
                // Close dialog
                dialog.hide();
                dialog.clear();
                dialog.remove();
                AppSettings appSettings = AppSettings.instance;
                appSettings.animationOpen = false;

                MapDialogs editor = this.editor;
                short z = 0;
                // The old dialog is already detached. A new one with an empty title takes its
                // place at the stage origin, sized from AppSettings.
                dialog = new Dialog("", this.skin);
                dialog.setName("dialog");
                dialog.setSize(appSettings.dialogWidth, appSettings.dialogHeight);
                dialog.setPosition(z, z);

                // Index before '(', interval inside the parentheses
                int index1 = name.indexOf('(');
                int index2 = name.lastIndexOf(')');
                // The text between '(' and ')' is taken without its last two characters. For
                // "3(250ab)", index1 is 1 and index2 is 7, so value is substring(2, 5) = "250" and
                // index is 3. An entry with no '(' makes the substring for index throw.
                String value = name.substring(index1 + 1, index2 - 2);
                int index = Integer.parseInt(name.substring(0, index1));

                MapState mapState = MapState.instance;
                Label typeLabel = new Label(
                    mapState.textBundle.get("change_animation_interval"), this.skin
                );
                TextField valueField = new TextField(value, this.skin);
                valueField.setTextFieldFilter(new IntegerInputFilter());
                TextButton applyButton = new TextButton(
                    mapState.textBundle.get("button_apply"), this.skin
                );
                // Apply receives the tileset name, the value-list text, the parsed index and the
                // field object itself rather than its current text.
                applyButton.addListener(new FrameTileEditListener(
                    editor, dialog, this.name,
                    text, index, valueField, this.stage, this.skin)
                );
                TextButton cancelButton = new TextButton(
                    mapState.textBundle.get("button_cancel"), this.skin
                );
                cancelButton.addListener(new DialogChoiceListener(
                    editor, dialog, this.name, this.stage, this.skin, 0)
                );

                Table buttonTable = new Table();
                Cell cell = buttonTable.add(applyButton);
                float scale = MapDialogs.uiScale;
                // Spacing scales with uiScale. At 1.5 the buttons sit 90 apart, the label has 48
                // below it and the button row has 63 above it.
                cell.spaceRight(60f * scale);
                buttonTable.add(cancelButton);

                Table contentTable = dialog.getContentTable();
                contentTable.center().top();
                contentTable.add(typeLabel).padBottom(32f * scale);
                contentTable.row();
                contentTable.add(valueField)
                    .minWidth(200f * scale);
                contentTable.row();
                contentTable.add(buttonTable)
                    .padTop(42f * scale);

                this.stage.addActor(dialog);
                return;
            }

            case 1: {
                MapDialogs editor = this.editor;
                String tilesetName = this.name;
                // Try to find selected animation
                AnimatedTileSet animTileSet = MapDialogs.findSelectedFrame(
                    editor, tilesetName, this.typeList
                );
                // Check animation is targeting same tileset as caller
                if (animTileSet == null || !MapDialogs.matchesTileset(animTileSet, tilesetName)) {
                    return;
                }

                String frame = (String)this.valueList.getSelected();
                Skin skin = this.skin;
                Stage stage = this.stage;
                Dialog dialog = this.dialog;

                if (frame != null) {
                    // Retrieve entered frame index
                    int index1 = frame.indexOf('(');
                    // The frame id is the number before '(' in the entry, so "12(..." gives 12. An
                    // entry without '(' makes substring(0, -1) throw.
                    int frameTileId = Integer.parseInt(frame.substring(0, index1));
                    // Find tile for that index
                    ArrayMap<StaticTiledMapTile, Integer> tileMap = animTileSet.tiles;

                    for (ObjectMap.Entry<StaticTiledMapTile, Integer> entry : tileMap) {

                        // entry.value is unboxed and compared as an int, so a null value throws.
                        // Only the first entry whose value equals the id is handled, because every
                        // path after a match breaks.
                        if (entry.value != frameTileId) {
                            continue;
                        }

                        StaticTiledMapTile tile = entry.key;
                        // A tile's position in the ordered tiles map is also the position of its
                        // duration in durations. It is read before removeKey shifts later entries
                        // down, and the loop breaks right after the removal, so the iterator is
                        // not advanced over the changed map.
                        index1 = tileMap.indexOfKey(tile);

                        if (index1 == -1) {
                            break;
                        }

                        tileMap.removeKey(tile);
                        // Remove corresponding animation time
                        IntArray times = animTileSet.durations;
                        times.removeIndex(index1);
                        // Remove excess array slots
                        tileMap.shrink();
                        // frameCount follows the number of remaining tiles, so 4 frames become 3.
                        animTileSet.frameCount = tileMap.size;
                        times.shrink();
                        break;
                    }

                    // Reopen animation dialog
                    DialogUtils.closeDialog(dialog);
                    AppSettings appSettings = AppSettings.instance;
                    // animationOpen is cleared before showAnimationDialog opens a fresh dialog for
                    // the same tileset.
                    appSettings.animationOpen = false;
                    MapDialogs.showAnimationDialog(
                        editor, tilesetName, stage, skin
                    );
                    return;
                }

                // No frame selected: remove the whole animation from its tileset
                Array regions = (Array) MapState.instance.palette.animationsByTileset.get(tilesetName);

                if (regions != null) {
                    regions.removeValue(animTileSet, true);
                }

                // Reopen animation dialog
                DialogUtils.closeDialog(dialog);
                AppSettings appSettings = AppSettings.instance;
                appSettings.animationOpen = false;
                MapDialogs.showAnimationDialog(
                    editor, tilesetName, stage, skin
                );
                return;
            }

            default: {
                MapDialogs editor = this.editor;
                String tilesetName = this.name;
                // Try to find selected animation
                AnimatedTileSet animTileSet = MapDialogs.findSelectedFrame(
                    editor, tilesetName, this.typeList
                );
                // Check animation is targeting same tileset as caller
                if (animTileSet == null || !MapDialogs.matchesTileset(animTileSet, tilesetName)) {
                    return;
                }

                // Check if there is a frame to swap with
                String text = (String)this.valueList.getSelected();

                if (text == null) {
                    return;
                }

                // Retrieve entered frame index
                int index1 = text.indexOf('(');

                // An entry with no '(' has no id to parse, so the click does nothing.
                if (index1 < 0) {
                    return;
                }

                int frameTileId = Integer.parseInt(text.substring(0, index1));
                // Swap the frame with the previous one in tiles and times
                ArrayMap<StaticTiledMapTile, Integer> tileMap = animTileSet.tiles;

                for (ObjectMap.Entry<StaticTiledMapTile, Integer> entry : tileMap) {

                    if (entry.value != frameTileId) {
                        continue;
                    }

                    StaticTiledMapTile tile = entry.key;
                    // Return when first tile is selected
                    index1 = tileMap.indexOfKey(tile);

                    // Index 0 is the first frame and has no predecessor, and -1 means the tile was
                    // not found. Both end the click with no change.
                    if (index1 < 1) {
                        return;
                    }

                    // Previous frame and selected frame
                    int previousIndex = index1 - 1;
                    // For example, with frames A, B, C and B selected, index1 is 1 and
                    // previousIndex is 0. After both removals only C is left; B is inserted at 0
                    // and A at 1, giving B, A, C, and durations 0 and 1 swap to match.
                    StaticTiledMapTile previousTile = tileMap.getKeyAt(previousIndex);
                    // Both ids are read before the removals, because removeKey drops the values
                    // along with the keys.
                    Integer previousId = tileMap.get(previousTile);

                    StaticTiledMapTile selectedTile = tileMap.getKeyAt(index1);
                    Integer selectedId = tileMap.get(selectedTile);

                    // Remove keys and adjust positions
                    tileMap.removeKey(previousTile);
                    tileMap.removeKey(selectedTile);
                    // Inserting at the lower previousIndex first leaves index1 pointing at the
                    // right slot for the second insert.
                    tileMap.insert(previousIndex, selectedTile, selectedId);
                    tileMap.insert(index1, previousTile, previousId);
                    // Adjust positions for animation times
                    animTileSet.durations.swap(previousIndex, index1);
                    // Remove excess array slots
                    tileMap.shrink();

                    // Reopen animation dialog
                    DialogUtils.closeDialog(this.dialog);
                    AppSettings appSettings = AppSettings.instance;
                    appSettings.animationOpen = false;
                    MapDialogs.showAnimationDialog(
                        editor, tilesetName, this.stage, this.skin
                    );
                    // This return ends the click after one swap. If no entry has the id, the loop
                    // finishes with nothing changed and the dialog stays open.
                    return;
                }
            }
        }
    }
}
