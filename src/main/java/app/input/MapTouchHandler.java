/*
 * Turns touches on the tileset palette's grid into tile picks, camera panning and rectangle
 * selections. touchDown clears the per-gesture state and records the grid cell under the finger.
 * touchDragged either pans the palette camera or, while painting, rebuilds a rectangular selection
 * and adds those tiles to or removes them from the selected tileset's overlay list. touchUp picks
 * the tapped tile and clears blocked. The handlers unproject screen points into the palette's
 * shared scratchVector before grid tests and pass most events on to the palette's stage.
 */
package app.input;

import app.bytes.AppSettings;
import app.bytes.MapUtil;
import app.bytes.SelectionBounds;
import app.editor.MapState;
import app.editor2.MapEditorScreen;
import util.Direction;
import app.task.TaskRunnable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

public final class MapTouchHandler extends InputAdapter {
   /**
    * Decides what a painting drag does with the selected tiles: true adds them to the overlay
    * list, false removes them.
    */
   public boolean addingTiles;
   public final TilesetPalette palette;
   /**
    * Screen positions of the drag's latest point and of the touch-down; their distance decides
    * whether a drag pans.
    */
   public final Vector2 lastPointer = new Vector2();
   public final Vector2 downPointer = new Vector2();
   /**
    * Palette indices covered by the current rectangle, rebuilt on each cell change of a selection
    * drag.
    */
   public final IntArray paintedIndices = new IntArray();
   public float touchTime = 0.0F;
   /**
    * -1 means no cell, as set at each touchDown; startIndex is the cell under touchDown and
    * endIndex the cell the selection drag last reached.
    */
   public int currentIndex = -1;
   public int startIndex = -1;
   public int endIndex = -1;
   public boolean dragged;
   /**
    * While true, touchDown starts no task thread, a drag does not select and touchUp picks no
    * tile.
    */
   public boolean blocked;
   /**
    * When true, a drag builds a selection instead of panning and touchUp skips tile picking;
    * touchDown resets it.
    */
   public boolean painting;
   /**
    * Makes the next touchDown return false without reaching the stage and clears itself there;
    * until then drags are ignored and touchUp picks nothing.
    */
   public boolean skipNextTouch;
   /**
    * Set once a drag moves the camera, so touchUp does not treat the gesture as a tap.
    */
   public boolean panned;
   public boolean released;
   public boolean zooming;
   public float lastZoomDistance;


   public MapTouchHandler(TilesetPalette palette) {
      this.palette = palette;
   }

   /**
    * Maps a world point to a palette cell: y is flipped against the grid height,
    * MapUtil.absScaledDelta gives column and row, and the index is row-major with grid width over
    * tile width columns, e.g. a 256-wide grid of 32-pixel tiles has 8 columns, so column 3, row 2
    * gives 3 + 2 * 8 = 19. Returns null when the tileset's tile list exists and the index is
    * outside it, or when the tileset has no overlay list; a found tile gets its global id before
    * return.
    */
   public final StaticTiledMapTile getTileAt(Vector3 point) {
      TilesetPalette palette = this.palette;
      Rectangle bounds = palette.gridBounds;
      float flippedY = bounds.height - point.y;
      Vector2 cell = MapUtil.absScaledDelta(point.x, flippedY, bounds.x, bounds.y, (float)palette.tileWidth, (float)palette.tileHeight);
      StaticTiledMapTile tile = null;
      int index = (int)cell.x + (int)cell.y * ((int)palette.gridBounds.width / palette.tileWidth);
      if (palette.regionTiles.get(palette.selectedTileset) != null && (index >= ((Array)palette.regionTiles.get(palette.selectedTileset)).size || index < 0)) {
         return null;
      } else {
         if (palette.overlayTiles.get(palette.selectedTileset) != null) {
            tile = (StaticTiledMapTile)((Array)palette.regionTiles.get(palette.selectedTileset)).get(index);
            tile.setId(palette.getGlobalTileId(index));
         }

         return tile;
      }
   }

   /**
    * Same row-major index as getTileAt but read from palette.scratchVector, so the caller must
    * unproject the touch into it first; there is no range check.
    */
   public final int getTileIndex() {
      TilesetPalette palette = this.palette;
      Rectangle bounds = palette.gridBounds;
      float flippedY = bounds.height - palette.scratchVector.y;
      Vector2 cell = MapUtil.absScaledDelta(palette.scratchVector.x, flippedY, bounds.x, bounds.y, (float)palette.tileWidth, (float)palette.tileHeight);
      return (int)cell.x + (int)cell.y * ((int)palette.gridBounds.width / palette.tileWidth);
   }

   /**
    * Appends under the palette lock, marking the cache valid and clearing the pending refresh in
    * the same step.
    */
   public final void addTile(Array tiles, StaticTiledMapTile tile) {
      synchronized (this.palette.lock) {
         tiles.add(tile);
         this.palette.cacheValid = true;
         this.palette.refreshPending = false;
      }
   }

   @Override
   public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
      this.currentIndex = -1;
      this.startIndex = -1;
      this.endIndex = -1;
      this.dragged = false;
      this.downPointer.set(0.0F, 0.0F);
      this.lastPointer.set(0.0F, 0.0F);
      this.painting = false;
      this.panned = false;
      this.released = false;
      // A skipped touch consumes the flag and returns false without reaching the stage.
      if (!this.skipNextTouch) {
         if (!AppSettings.instance.dialogOpen && !AppSettings.instance.menuOpen && !AppSettings.instance.helpMode) {
            // visibleBounds is tested in y-up coordinates, so screenY is flipped, e.g. 100 on an
            // 800-high screen becomes 700; the editor screen's areas below take raw screenY.
            int flippedY = AppSettings.instance.screenHeight - screenY;
            if (!this.palette.visibleBounds.contains((float)screenX, (float)flippedY)) {
               this.downPointer.set((float)screenX, (float)screenY);
               MapEditorScreen screen = (MapEditorScreen)MapState.instance.host.screen;
               if (!screen.menuLeftBounds.contains((float)screenX, (float)screenY) && !screen.menuRightBounds.contains((float)screenX, (float)screenY) && !screen.toolbarBounds.contains((float)screenX, (float)screenY) && !screen.layerBounds.contains((float)screenX, (float)screenY)) {
                  // scratchVector is shared palette state, so it is set, unprojected and read
                  // under the palette lock.
                  synchronized (this.palette.lock) {
                     this.palette.scratchVector.set((float)screenX, (float)screenY, 0.0F);
                     this.palette.camera.unproject(this.palette.scratchVector);
                     if (this.palette.gridBounds.contains(this.palette.scratchVector.x, this.palette.scratchVector.y)) {
                        // Both indices start at the touched cell, so a selection drag measures its
                        // rectangle from here.
                        this.currentIndex = this.startIndex = this.getTileIndex();
                        // The task gets this handler and runs on its own thread, only while the
                        // palette is not active and nothing blocks it.
                        if (!this.palette.active && !this.blocked) {
                           (new Thread(new TaskRunnable(7, this))).start();
                        }
                     }
                  }
               }
            }

            // The stage gets the touch whether or not a cell was recorded.
            return this.palette.stage.touchDown(screenX, screenY, pointer, button);
         } else {
            // While a dialog, menu or help mode is open the touch is consumed without reaching the
            // stage.
            return true;
         }
      } else {
         this.skipNextTouch = false;
         return false;
      }
   }

   @Override
   public final boolean touchDragged(int screenX, int screenY, int pointer) {
      // Only the first pointer counts; other pointers and skipped touches return false without
      // reaching the stage.
      if (pointer <= 0 && !this.skipNextTouch) {
         if (!AppSettings.instance.menuOpen && !AppSettings.instance.dialogOpen && !AppSettings.instance.propertiesDialogOpen && !AppSettings.instance.helpMode) {
            int flippedY = AppSettings.instance.screenHeight - screenY;
            if (!this.palette.visibleBounds.contains((float)screenX, (float)flippedY)) {
               this.palette.scratchVector.set((float)screenX, (float)screenY, 0.0F);
               this.palette.camera.unproject(this.palette.scratchVector);
               if (!this.painting) {
                  if (this.palette.gridBounds.contains(this.palette.scratchVector.x, this.palette.scratchVector.y)) {
                     this.lastPointer.set((float)screenX, (float)screenY);
                     // Pans only after moving more than 12 pixels from the touch-down point, e.g.
                     // (100, 100) to (110, 108) is about 12.8 and pans, while (105, 105) at about
                     // 7.1 does not.
                     if (this.downPointer.dst(this.lastPointer) > 12.0F) {
                        this.dragged = false;
                        this.panned = true;
                        // Screen deltas are scaled by zoom into world units; x is negated so
                        // content follows the finger, y is not because screen y grows downward and
                        // world y upward.
                        float worldX = -(Gdx.input.getDeltaX() * this.palette.zoom);
                        float worldY = Gdx.input.getDeltaY() * this.palette.zoom;
                        // The step is applied only if the new camera centre stays inside the grid,
                        // so a step that would leave it is dropped whole rather than clamped.
                        if (this.palette.gridBounds.contains(this.palette.camera.position.x + worldX, this.palette.camera.position.y + worldY)) {
                           this.palette.camera.translate(worldX, worldY);
                        }
                     }
                  }
               } else if (!this.palette.active && !this.blocked) {
                  int gridIndex = this.getTileIndex();
                  // Work happens only when the finger enters a different cell, not on every move
                  // within one.
                  if (gridIndex != this.currentIndex) {
                     this.currentIndex = gridIndex;
                     if (AppSettings.instance.rectSelect) {
                        this.endIndex = gridIndex;
                        this.paintedIndices.clear();
                        String tileset = this.palette.selectedTileset;
                        MapState state = MapState.instance;
                        int tilesW = state.tilesets.getColumns(tileset);
                        int tilesTotal = state.tilesets.getTileCount(tileset);
                        // Rows are total tiles over columns, e.g. 64 tiles in 8 columns gives 8
                        // rows; integer division drops a partial last row.
                        int tilesH = tilesTotal / tilesW;
                        SelectionBounds selection = state.selection;
                        IntArray cells = selection.cells;
                        cells.clear();
                        // cellCoords gives an index's column and row as a pair, or null, in which
                        // case no cells are added.
                        IntArray startCoords = MapUtil.cellCoords(this.startIndex, tilesW, tilesTotal);
                        IntArray endCoords = MapUtil.cellCoords(this.endIndex, tilesW, tilesTotal);
                        if (startCoords != null && endCoords != null) {
                           startCoords.shrink();
                           endCoords.shrink();
                           if (startCoords.size > 0 && endCoords.size > 0) {
                              selection.startX = startCoords.get(0);
                              selection.startY = startCoords.get(1);
                              selection.endX = endCoords.get(0);
                              selection.endY = endCoords.get(1);
                              int startX = selection.startX;
                              int startY = selection.startY;
                              int endX = selection.endX;
                              int endY = selection.endY;
                              // classify the direction from the start cell to the end cell and collect the covered cells
                              switch (Direction.ordinal(startX < endX && startY == endY ? 1 : (startX > endX && startY == endY ? 2 : (startX == endX && startY < endY ? 3 : (startX == endX && startY > endY ? 4 : (startX < endX && startY < endY ? 5 : (startX > endX && startY < endY ? 6 : (startX < endX && startY > endY ? 7 : (startX > endX && startY > endY ? 8 : 9))))))))) {
                              // Cases 0 to 3 walk one line: along startY with x rising or falling,
                              // then along startX with y rising or falling.
                              case 0:
                                 for (int x = selection.startX; x <= selection.endX; ++x) {
                                    cells.add(x);
                                    cells.add(selection.startY);
                                 }
                                 break;
                              case 1:
                                 for (int x = selection.startX; x >= selection.endX; --x) {
                                    cells.add(x);
                                    cells.add(selection.startY);
                                 }
                                 break;
                              case 2:
                                 for (int y = selection.startY; y <= selection.endY; ++y) {
                                    cells.add(selection.startX);
                                    cells.add(y);
                                 }
                                 break;
                              case 3:
                                 for (int y = selection.startY; y >= selection.endY; --y) {
                                    cells.add(selection.startX);
                                    cells.add(y);
                                 }
                                 break;
                              // Cases 4 to 7 fill the rectangle row by row, each coordinate
                              // stepping toward its end, e.g. start (1, 1) to end (2, 3) in case 4
                              // adds (1, 1), (2, 1), (1, 2), (2, 2), (1, 3), (2, 3).
                              case 4:
                                 for (int y = selection.startY; y <= selection.endY; ++y) {
                                    for (int x = selection.startX; x <= selection.endX; ++x) {
                                       cells.add(x);
                                       cells.add(y);
                                    }
                                 }
                                 break;
                              case 5:
                                 for (int y = selection.startY; y <= selection.endY; ++y) {
                                    for (int x = selection.startX; x >= selection.endX; --x) {
                                       cells.add(x);
                                       cells.add(y);
                                    }
                                 }
                                 break;
                              case 6:
                                 for (int y = selection.startY; y >= selection.endY; --y) {
                                    for (int x = selection.startX; x <= selection.endX; ++x) {
                                       cells.add(x);
                                       cells.add(y);
                                    }
                                 }
                                 break;
                              case 7:
                                 for (int y = selection.startY; y >= selection.endY; --y) {
                                    for (int x = selection.startX; x >= selection.endX; --x) {
                                       cells.add(x);
                                       cells.add(y);
                                    }
                                 }
                                 break;
                              // Any other label adds no cells, leaving the selection empty.
                              default:
                                 break;
                              }
                           }
                        }

                        // Each x, y pair becomes a tile index again via MapUtil.cellIndex.
                        for (int n = 0; n < cells.size; n += 2) {
                           this.paintedIndices.add(MapUtil.cellIndex(cells.get(n), cells.get(n + 1), tilesW, tilesH));
                        }

                        // Add mode: rectangle tiles not yet in the overlay list get their global
                        // id and are appended under the lock.
                        if (this.addingTiles) {
                           Array tiles = (Array)this.palette.regionTiles.get(this.palette.selectedTileset);
                           tiles.shrink();
                           this.paintedIndices.shrink();

                           for (int n = 0; n < this.paintedIndices.size; ++n) {
                              int index = this.paintedIndices.get(n);
                              // Indices past the tile list are skipped, which covers a rectangle
                              // reaching beyond the last tile.
                              if (tiles.size > index) {
                                 StaticTiledMapTile tile = (StaticTiledMapTile)tiles.get(index);
                                 Array overlay = (Array)this.palette.overlayTiles.get(this.palette.selectedTileset);
                                 // contains with true compares by identity, so the same tile
                                 // object is never added twice.
                                 if (!overlay.contains(tile, true)) {
                                    tile.setId(this.palette.getGlobalTileId(index));
                                    this.addTile(overlay, tile);
                                 }
                              }
                           }
                        } else {
                           // Remove mode: each rectangle tile found in the overlay list is removed
                           // through the palette.
                           Array tiles = (Array)this.palette.regionTiles.get(this.palette.selectedTileset);
                           tiles.shrink();
                           this.paintedIndices.shrink();

                           for (int n = 0; n < this.paintedIndices.size; ++n) {
                              int index = this.paintedIndices.get(n);
                              if (tiles.size > index) {
                                 StaticTiledMapTile tile = (StaticTiledMapTile)tiles.get(index);
                                 Array overlay = (Array)this.palette.overlayTiles.get(this.palette.selectedTileset);
                                 if (overlay.contains(tile, true)) {
                                    this.palette.removeTile(overlay, tile);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         return this.palette.stage.touchDragged(screenX, screenY, pointer);
      } else {
         return false;
      }
   }

   @Override
   public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
      // A painting gesture or skipped touch never picks a tile; skipNextTouch stays set for the
      // next touchDown to clear.
      if (!this.painting && !this.skipNextTouch) {
         int flippedY = AppSettings.instance.screenHeight - screenY;
         if (!this.palette.visibleBounds.contains((float)screenX, (float)flippedY)) {
            MapEditorScreen screen = (MapEditorScreen)MapState.instance.host.screen;
            if (!screen.menuLeftBounds.contains((float)screenX, (float)screenY) && !screen.menuRightBounds.contains((float)screenX, (float)screenY) && !screen.toolbarBounds.contains((float)screenX, (float)screenY) && !screen.layerBounds.contains((float)screenX, (float)screenY)) {
               this.palette.scratchVector.set((float)screenX, (float)screenY, 0.0F);
               this.palette.camera.unproject(this.palette.scratchVector);
               // A tap picks a tile only inside the grid with the palette active, and only if the
               // gesture neither panned nor is blocked.
               if (this.palette.gridBounds.contains(this.palette.scratchVector.x, this.palette.scratchVector.y) && this.palette.active && !this.panned && !this.blocked) {
                  StaticTiledMapTile tile;
                  if ((tile = this.getTileAt(this.palette.scratchVector)) != null) {
                     synchronized (this.palette.lock) {
                        // Written under the same lock that guards the other palette state this
                        // handler changes.
                        this.palette.selectedTile = tile;
                     }
                  }
               }

               // Set only when the finger lifts outside the palette panel and the editor's menu,
               // toolbar and layer areas.
               this.released = true;
            }
         }
      }

      // the finger is up: a pending long press (TaskRunnable 7) is cancelled
      this.blocked = false;
      // The stage gets every release, painting and skipped ones included.
      return this.palette.stage.touchUp(screenX, screenY, pointer, button);
   }
}
