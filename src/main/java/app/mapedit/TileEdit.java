/*
 * Base undo entry for one tile cell. It holds the layer, the cell coordinates, a tile id, a copy
 * of the given region and a static tile built from it. Release drops the layer, region and tile
 * references.
 */
package app.mapedit;

import app.editor.ObjectTileLayer;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;

public abstract class TileEdit extends MapEdit implements Cloneable {
	public ObjectTileLayer layer;
	public TextureRegion region;
	public final int tileX, tileY, tileId;
	public StaticTiledMapTile staticTile = null;

	public TileEdit(ObjectTileLayer layer, TextureRegion region, int id, int x, int y) {
		this.layer = layer;
		// Keeps its own TextureRegion object, so later changes to the caller's region object do
		// not alter this entry.
		if (region != null) this.region = new TextureRegion(region);
		this.tileX = x;
		this.tileY = y;
		// Built from the caller's region, even when that region is null.
		this.staticTile = new StaticTiledMapTile(region);
		this.tileId = id;
	}

	@Override
	public final void release() {
		this.layer = null;
		this.region = null;
		this.staticTile = null;
	}

	@Override public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
