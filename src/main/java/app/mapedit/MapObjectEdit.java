/*
 * Base undo entry for one map object in one object tile layer, marked MAP_OBJECT. Release clears
 * both references, so subclass undo calls then return early.
 */
package app.mapedit;

import app.editor.ObjectTileLayer;

import com.badlogic.gdx.maps.MapObject;

public abstract class MapObjectEdit extends MapEdit implements Cloneable{
   public ObjectTileLayer layer;
   public MapObject object;
   public MapObjectEdit(ObjectTileLayer layer, MapObject object) {
      this.layer = layer;
      this.object = object;
      this.kind = EditTarget.MAP_OBJECT;
   }
   @Override
   public final void release() {
      this.object = null;
      this.layer = null;
   }

   /**
    * Shallow copy; the clone refers to the same layer and object.
    */
   @Override public final Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
