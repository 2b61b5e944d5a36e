/*
 * Undo entry that appends the stored offset as one x,y point to the shape's point list, locking on
 * that list.
 */
package app.mapedit;

import com.badlogic.gdx.utils.FloatArray;

public final class ShapeAddEdit extends ShapeEdit {
   public ShapeAddEdit(float offX, float offY, FloatArray p) { super(offX, offY, p); }
   @Override public final void undo() {
      synchronized(this.points) {
         this.points.add(this.offsetX);
         this.points.add(this.offsetY);
      }
   }
}
