/*
 * Paints one cell of a tile layer with the current brush: paintCell creates a cell and a static
 * tile where none exist, then gives the tile brushRegion and tileId, so both fields must be set
 * before the call. A tile that already exists is changed in place, so every cell holding that same
 * tile object shows the new region and id too.
 */
package app.painter;

import app.editor.ObjectTileLayer;
import app.mapedit.CompositeTileEdit;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.utils.Queue;

public final class TilePainter {

   // offsets of the eight neighbouring cells
   public static final int[] DX = new int[]{-1, -1, -1, 0, 0, 1, 1, 1};
   public static final int[] DY = new int[]{-1, 0, 1, -1, 1, -1, 0, 1};
   /**
    * Shared instance; brushRegion and tileId are instance state that paintCell reads on each call.
    */
   public static final TilePainter INSTANCE = new TilePainter();
   public final Queue<Integer> pendingCells = new Queue<Integer>();
   public CompositeTileEdit fillEdit;
   public int[][] visited;
   public int mapWidth;
   public int mapHeight;
   public TextureRegion brushRegion;
   public int tileId;
   public int filledCount;
   public int targetTileId;


   public final void paintCell(ObjectTileLayer layer, int x, int y) {
      TiledMapTileLayer.Cell cell = layer.getCell(x, y);
      if (cell == null) {
         cell = new TiledMapTileLayer.Cell();
         layer.setCell(x, y, cell);
      }

      TextureRegion region = this.brushRegion;
      TiledMapTile tile = cell.getTile();
      if (tile == null) {
         tile = new StaticTiledMapTile(region);
         cell.setTile(tile);
      } else {
         tile.setTextureRegion(region);
      }

      tile.setId(this.tileId);
   }
}
