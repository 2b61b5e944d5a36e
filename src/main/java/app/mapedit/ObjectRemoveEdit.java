/*
 * Undo entry that takes its map object out of the layer's objects; it does nothing after release.
 */
package app.mapedit;

import app.editor.ObjectTileLayer;

import com.badlogic.gdx.maps.MapObject;

public final class ObjectRemoveEdit extends MapObjectEdit {
   @Override public final void undo() {
      if (this.object == null) return;
      this.layer.objects.remove(this.object);
   }
   public ObjectRemoveEdit(ObjectTileLayer layer, MapObject object) { super(layer, object); }
}
