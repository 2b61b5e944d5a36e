/*
 * Holds the frames of one animated tile in insertion order, each tile mapped to its id, with its
 * duration at the same position in durations. addTile skips a tile already present, which keeps
 * both lists aligned by index. getCurrentTile returns the tile at currentIndex and, once that
 * tile's duration in milliseconds has passed since lastChangeTime, moves the index on for the next
 * call, wrapping to 0.
 */
package app.effects;

import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntArray;

public final class AnimatedTileSet {

   public final ArrayMap<StaticTiledMapTile, Integer> tiles = new ArrayMap<StaticTiledMapTile, Integer>(0);
   public final IntArray durations = new IntArray(0);
   public int firstFrameId;
   public int localId;
   public float offsetX;
   public float offsetY;
   public int currentIndex = 0;
   public long lastChangeTime = 0L;
   public int frameCount;

   public final void addTile(StaticTiledMapTile tile, int id, int duration) {
      if (!this.tiles.containsKey(tile)) {
         this.tiles.put(tile, id);
         this.durations.add(duration);
         this.tiles.shrink();
         this.frameCount = this.tiles.size;
      }
   }

   public final StaticTiledMapTile getTileAt(int index) {
      // Null for any index at or past the frame count, so every call returns null while the set is
      // empty.
      return index >= this.tiles.size ? null : this.tiles.getKeyAt(index);
   }

   public final StaticTiledMapTile getCurrentTile() {
      StaticTiledMapTile tile = this.getTileAt(this.currentIndex);
      if (tile == null) {
         return null;
      } else {
         int indexOfKey = this.tiles.indexOfKey(tile);
         float duration = this.durations.get(indexOfKey);
         if (System.currentTimeMillis() - this.lastChangeTime >= duration) {
            this.lastChangeTime = System.currentTimeMillis();
            if (this.currentIndex >= this.frameCount - 1) {
               this.currentIndex = 0;
            } else {
               this.currentIndex = this.currentIndex + 1;
            }
         }

         return tile;
      }
   }
}
