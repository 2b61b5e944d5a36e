/*
 * Base undo entry for a shape's flat x,y point list, holding the list and one offset pair; release
 * does nothing.
 */
package app.mapedit;

import com.badlogic.gdx.utils.FloatArray;

public abstract class ShapeEdit extends MapEdit {
   public final FloatArray points;
   public final float offsetX, offsetY;

   public ShapeEdit(float offX, float offY, FloatArray p) {
      this.points = p;
      this.offsetX = offX;
      this.offsetY = offY;
   }

   @Override public final void release() { }
}
