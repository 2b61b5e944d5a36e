/*
 * Serves two unrelated clicks, chosen by which constructor was used. Mode 0, built from the editor
 * and a slider, fills the current layer with the editor's two chosen tiles. A boolean grid the
 * size of the map is seeded at random and smoothed by a cellular automaton for as many rounds as
 * the slider shows. Each cell is then written through the shared TileBuilder, whose region and
 * tile id are switched per cell and restored afterwards. Mode 1, built from a dialog and a list,
 * closes the dialog, starts a TaskRunnable on a new thread and clears AppSettings.menuOpen.
 */
package app.editor4;

import app.bytes.AppSettings;
import app.editor.LayerGroup;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.editor.TileBuilder;
import app.task.TaskRunnable;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Fills the current layer with two selected tiles using a cellular automaton,
 * or closes a dialog and starts a background task.
 */
public final class MapGenListener extends ClickListener {

    public final int mode;
    /**
     * Holds the editor in mode 0 and the list in mode 1, while actor holds the slider or the
     * dialog. Each branch casts them back to the type its constructor stored.
     */
    public final Object target;
    public final Actor actor;

    public MapGenListener(MapDialogs editor, Slider slider) {
        this.mode = 0;
        this.target = editor;
        this.actor = slider;
    }

    public MapGenListener(Dialog dialog, List list) {
        this.mode = 1;
        this.actor = dialog;
        this.target = list;
    }

    @Override
    public void clicked(InputEvent event, float eventX, float eventY) {
        switch (this.mode) {

            case 0: {
                MapDialogs editor = (MapDialogs)this.target;

                // Both tiles must be chosen. If either is null the click does nothing.
                if (editor.firstTile == null || editor.secondTile == null) {
                    return;
                }

                final MapState mapState = MapState.instance;
                // The property values are unboxed through an int cast, so they must be stored as
                // Integer. A missing key gives null and a NullPointerException.
                final int mapWidth = (int)mapState.mapProperties.get("mapWidth");
                final int mapHeight = (int)mapState.mapProperties.get("mapHeight");

                // The grid is indexed [x][y], so cellMap.length is the width and cellMap[0].length
                // is the height in the loops below.
                boolean[][] cellMap = new boolean[mapWidth][mapHeight];

                final StaticTiledMapTile tile1 = editor.firstTile;
                final StaticTiledMapTile tile2 = editor.secondTile;
                // The loop runs while i < value, so a slider value of 2.3 gives 3 rounds and 0
                // gives none, leaving the random fill as it is.
                final float iterations = ((Slider)this.actor).getValue();

                // Random fill
                for (int x = 0; x < mapWidth; x++)
                    for (int y = 0; y < mapHeight; y++)
                        if (Math.random() < 0.4f)
                            cellMap[x][y] = true;

                // CA algorithm
                for (int i = 0; i < iterations; i++) {

                    // A fresh buffer each round means every cell is judged on the previous round's
                    // grid, not on cells already updated in this round.
                    boolean[][] nextCellMap = new boolean[mapWidth][mapHeight];

                    for (int x = 0; x < cellMap.length; x++) {

                        for (int y = 0; y < cellMap[0].length; y++) {

                            // This counts the 8 surrounding cells, so neighbors ends between 0 and
                            // 8.
                            int neighbors = 0;

                            // Count immediate neighbors
                            for (int dx = -1; dx < 2; dx++) {

                                for (int dy = -1; dy < 2; dy++) {

                                    int neighborX = x + dx;
                                    int neighborY = y + dy;

                                    if (dx == 0 && dy == 0)
                                        continue;

                                    // Count as active outside array edges
                                    if (neighborX < 0
                                    || neighborY < 0
                                    || neighborX >= cellMap.length
                                    || neighborY >= cellMap[0].length) {
                                        // Treating cells outside the grid as filled pushes the
                                        // edges toward fill. A corner has 5 of its 8 neighbours
                                        // outside, which alone meets the birth rule below, so
                                        // after any round every corner is filled.
                                        neighbors++;
                                        continue;
                                    }

                                    if (cellMap[neighborX][neighborY])
                                        neighbors++;
                                }
                            }

                            // Cell 1 (fill)
                            if (cellMap[x][y]) {

                                // The survival threshold is 3 and the birth threshold is 5. For
                                // example, a filled cell with 2 filled neighbours empties, and an
                                // empty cell with 5 fills while one with 4 stays empty.
                                if (neighbors < 3)
                                    // Fewer than 3 neighbors, cell dies
                                    nextCellMap[x][y] = false;
                                else
                                    // 3 or more neighbors, cell survives
                                    nextCellMap[x][y] = true;
                            }
                            // Cell 0 (void)
                            else {

                                if (neighbors > 4)
                                    // More than 4 neighbors, cell is born
                                    nextCellMap[x][y] = true;
                                else
                                    // Otherwise the cell stays empty
                                    nextCellMap[x][y] = false;
                            }
                        }
                    }

                    // Switch buffers
                    cellMap = nextCellMap;
                }

                LayerGroup layerGroup = mapState.layerGroup;
                // Tiles go to the layer at the group's currentIndex.
                ObjectTileLayer layer = layerGroup.getLayer(layerGroup.currentIndex);

                // Place tiles
                TextureRegion oldRegion = tile1.getTextureRegion();
                TextureRegion newRegion = tile2.getTextureRegion();

                int id1 = tile1.getId();
                int id2 = tile2.getId();

                TileBuilder tileBuilder = mapState.tileBuilder;
                // The builder is shared through MapState, and its defaultRegion and tileId are
                // overwritten for every cell. They are saved here and put back after the loop.
                TextureRegion oldDefaultRegion = tileBuilder.defaultRegion;
                int oldTileId = tileBuilder.tileId;

                for (int x = 0; x < cellMap.length; x++) {

                    for (int y = 0; y < cellMap[0].length; y++) {

                        // Filled cells get the first tile and empty cells the second, so every
                        // position from 0,0 up to the map size is written.
                        if (cellMap[x][y]) {
                            tileBuilder.defaultRegion = oldRegion;
                            tileBuilder.tileId = id1;
                            tileBuilder.placeTile(layer, x, y, null);
                        }
                        else {
                            tileBuilder.defaultRegion = newRegion;
                            tileBuilder.tileId = id2;
                            tileBuilder.placeTile(layer, x, y, null);
                        }
                    }
                }

                tileBuilder.defaultRegion = oldDefaultRegion;
                tileBuilder.tileId = oldTileId;
                break;
            }

            default: {
                Dialog dialog = (Dialog)this.actor;
                // Close dialog
                dialog.hide();
                dialog.clear();
                dialog.remove();
                // Run the task in the background
                new Thread(new TaskRunnable(
                    20, this
                )).start();
                // The flag is cleared right after the thread starts, without waiting for the task
                // to finish.
                AppSettings appSettings = AppSettings.instance;
                appSettings.menuOpen = false;
            }
        }
    }
}
