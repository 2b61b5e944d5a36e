/*
 * Mode 0, 1 or 2 mirrors the current layer of the shared layer group, copying one half of its
 * cells onto the other. Mode 4 asks the host activity to open its image picker with argument 1.
 * Any other mode does nothing. Tiles are placed through the shared TileBuilder, whose tileId is
 * swapped per tile and restored afterwards.
 */
package app.editor4;

import app.editor.LayerGroup;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.editor.TileBuilder;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cysato.app.android.MainActivity;

/**
 * 0/1/2: mirrors the current layer horizontally (left half onto the right half), vertically
 * (lower half onto the upper half) or both; 4: "browse" of the add-tileset dialog opens the image picker.
 */
public final class MirrorModeListener extends ClickListener {

    public final int mode;

    public MirrorModeListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        final MapState state = MapState.instance;
        switch (mode) {
            case 0:
            case 1:
            case 2: {
                final LayerGroup layerGroup = state.layerGroup;
                final ObjectTileLayer layer = layerGroup.getLayer(layerGroup.currentIndex);
                if (layer == null) return;
                // Mode 2 runs both passes, horizontal first. Then the vertical pass copies the
                // lower half, which is already mirrored left to right, so the lower-left quarter
                // ends up in all four quarters.
                if (mode != 1) mirror(layer, true);
                if (mode != 0) mirror(layer, false);
                break;
            }
            case 4:
                ((MainActivity) state.host.activity).openImagePicker(1);
                break;
        }
    }

    private static void mirror(ObjectTileLayer layer, boolean horizontal) {
        final TileBuilder tileBuilder = MapState.instance.tileBuilder;
        final int oldTileId = tileBuilder.tileId;
        final int width = layer.getWidth();
        final int height = layer.getHeight();
        // Only the source half is walked. With an odd width such as 5, w is 2: columns 0 and 1 go
        // to 4 and 3, and the middle column 2 stays as it is.
        final int w = horizontal ? width / 2 : width;
        final int h = horizontal ? height : height / 2;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                final int mx = horizontal ? width - 1 - x : x;
                // In the vertical pass, with height 4, row 0 maps to row 3 and row 1 to row 2.
                final int my = horizontal ? y : height - 1 - y;
                final TiledMapTileLayer.Cell cell = layer.getCell(x, y);
                final TiledMapTile tile = cell != null ? cell.getTile() : null;
                // The target is cleared before the source is checked, so an empty source cell also
                // empties its mirrored cell.
                layer.setCell(mx, my, null);
                if (tile == null) continue;
                // placeTile gets the source tile's id through tileBuilder.tileId. The value held
                // before mirroring is put back at the end.
                tileBuilder.tileId = tile.getId();
                tileBuilder.placeTile(layer, mx, my, tile.getTextureRegion());
            }
        }
        tileBuilder.tileId = oldTileId;
    }
}
