/*
 * Sets a new duration for one frame of an animation from a text field. On click it hides the
 * keyboard and closes the edit dialog. It then searches the palette's animations under key for the
 * set whose localId matches animationItem, and within it for the tile whose frame value equals
 * frameTileId. It overwrites the duration at that tile's position. Whether or not a match is made,
 * it ends by reopening the animation dialog, so text that fails the integer check leaves durations
 * unchanged.
 */
package app.editor4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;

import app.effects.AnimatedTileSet;
import app.input.TilesetPalette;
import app.editor.MapState;
import app.bytes.MapUtil;
import app.ui.DialogUtils;

public final class FrameTileEditListener extends ClickListener {

    public final int frameTileId;
    public final String key;
    public final MapDialogs owner;
    public final Dialog dialog;
    public final String animationItem;
    public final TextField textField;
    public final Stage stage;
    public final Skin skin;

    public FrameTileEditListener(MapDialogs owner, Dialog dialog, String key, String animationItem, int frameTileId, TextField textField, Stage stage, Skin skin) {
        this.owner = owner;
        this.dialog = dialog;
        this.key = key;
        this.animationItem = animationItem;
        this.frameTileId = frameTileId;
        this.textField = textField;
        this.stage = stage;
        this.skin = skin;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        Gdx.input.setOnscreenKeyboardVisible(false);
        DialogUtils.closeDialog(dialog);

        final MapState state = MapState.instance;
        final TilesetPalette palette = state.palette;
        for (AnimatedTileSet set : palette.getAnimations(key)) {
            // Null entries and sets rejected by matchesTileset are skipped rather than treated as
            // errors.
            if (set == null) {
                continue;
            }

            if (!MapDialogs.matchesTileset(set, key)) {
                continue;
            }

            // The text lastToken returns for animationItem is parsed as an int; e.g. if it gives
            // "4", only the set with localId 4 goes on, and text that is not a number throws
            // NumberFormatException.
            int pick = Integer.parseInt(MapDialogs.lastToken(animationItem));
            boolean isSameFrame = set.localId == pick;
            if (!isSameFrame) {
                continue;
            }

            StaticTiledMapTile tile = null;
            for (ObjectMap.Entry<StaticTiledMapTile, Integer> chosen : set.tiles) {
                // chosen.value is an Integer unboxed for comparison with the int frameTileId; the
                // first tile with that frame value is taken.
                if (chosen.value == frameTileId) {
                    tile = chosen.key;
                    break;
                }
            }

            if (tile == null) {
                continue;
            }

            String duration = textField.getText();
            int integerValue = MapUtil.classifyValue(duration);
            // Only a result of 0, the code PropertiesSaveListener parses with Integer.parseInt,
            // lets the text through; any other result skips this set and the old duration stays.
            if (integerValue != 0) {
                continue;
            }

            int durationValue = Integer.parseInt(duration);

            // replace the duration stored at the tile's position
            ArrayMap<StaticTiledMapTile, Integer> tiles = set.tiles;
            // The tile was taken from this same map just above, so its index is expected to be
            // found; a negative index is reported as an exception carrying that index.
            int keyIndex = tiles.indexOfKey(tile);
            if (keyIndex < 0) {
                throw new GdxRuntimeException(DialogUtils.formatMessage(keyIndex, "Exception: Frame tile index is out of bounds. Index is: "));
            }

            IntArray durations = set.durations;
            // Inserting and then removing the following element replaces one duration while
            // keeping the array's length; e.g. [100, 200, 300] with keyIndex 1 and value 50
            // becomes [100, 50, 200, 300], then [100, 50, 300].
            durations.insert(keyIndex, durationValue);
            durations.removeIndex(keyIndex + 1);
            // Returning after the first match means at most one set is changed per click.
            MapDialogs.showAnimationDialog(owner, key, stage, skin);
            return;
        }

        MapDialogs.showAnimationDialog(owner, key, stage, skin);
    }

}
