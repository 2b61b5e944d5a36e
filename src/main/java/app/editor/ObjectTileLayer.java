/*
 * A TiledMapTileLayer with a lock flag, a layerType tag and direct adding of map objects to its
 * own object list; the float sizes given to the constructor are truncated to int.
 */
package app.editor;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

public final class ObjectTileLayer extends TiledMapTileLayer {
	public boolean locked = false;
	public int layerType = 1; // 1 a tile layer, 2 an object layer
	public final MapObjects objects = getObjects();

	public ObjectTileLayer(float width, float height, float tileWidth, float tileHeight) {
		super((int) width, (int) height, (int) tileWidth, (int) tileHeight);
	}

	public void addObject(MapObject object) {
		objects.add(object);
	}
}
