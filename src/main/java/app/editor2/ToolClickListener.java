/*
 * Steps the shared MapState palette's selected tileset one place back (direction 0) or forward
 * (any other value) through its button names. It wraps around at both ends and does nothing when
 * there are no names.
 */
package app.editor2;

import app.editor.MapState;
import app.input.TilesetPalette;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

/** The previous (0) / next (1) tileset buttons beside the tile strip. */
public final class ToolClickListener extends ClickListener {
    public final MapEditorScreen screen;
    public final int direction;

    public ToolClickListener(MapEditorScreen screen, int direction) {
        this.screen = screen;
        this.direction = direction;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        TilesetPalette palette = MapState.instance.palette;
        Array<String> names = palette.getButtonNames();
        if (names.size == 0) return;
        // The search compares by equals. A selection missing from the list gives -1, so back moves
        // to the last name and forward moves to the first.
        int index = names.indexOf(palette.selectedTileset, false);
        index = direction == 0 ? index - 1 : index + 1;
        // With three names, going back from index 0 gives -1, which wraps to 2.
        if (index < 0) index = names.size - 1;
        if (index >= names.size) index = 0;
        // selectTileset sets palette.initialized; render then rebuilds the strip
        palette.selectTileset(names.get(index));
    }
}
