/*
 * Undo entry that removes the last x,y pair from the shape's point list.
 */
package app.mapedit;

import com.badlogic.gdx.utils.FloatArray;

public final class ShapeRemoveEdit extends ShapeEdit {
   public final Object lock;
   public ShapeRemoveEdit(float offX, float offY, FloatArray p) {
      super(offX, offY, p);
      this.lock = new Object();
   }

   @Override public final void undo() {
      synchronized(this.lock) {
         // Cuts the list's capacity down to its size before trimming.
         this.points.shrink();
         int n = this.points.size;
         // removeRange bounds are inclusive, so the last two values go, e.g. size 6 removes
         // indices 4 and 5.
         if (n > 1) this.points.removeRange(n - 2, n - 1);
      }
   }
}
