/*
 * Undo entry that puts its map object back into the layer, adding it only if the layer does not
 * already hold that instance.
 */
package app.mapedit;

import app.editor.ObjectTileLayer;

import com.badlogic.gdx.maps.MapObject;

public final class ObjectAddEdit extends MapObjectEdit {
   public final void undo() {
      if (this.object == null) return;
      boolean exist = false;

      // Compares by identity, so an equal but distinct object does not block the add.
      for(MapObject obj:this.layer.objects){
         if (obj == this.object) {
            exist = true;
            break;
         }
      }

      if (!exist) this.layer.addObject(this.object);
   }
   public ObjectAddEdit(ObjectTileLayer layer, MapObject object) { super(layer, object); }
}
