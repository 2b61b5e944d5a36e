/*
 * Puts a texture region into one layer cell, reusing the cell and its tile when present and
 * creating them otherwise, then stamps tileId on the tile unless it is -1.
 */
package app.editor;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.math.Vector2;

public final class TileBuilder {
	public int tileId;
	public TextureRegion region;
	public TextureRegion defaultRegion;
	public Vector2 size;
	public Vector2 point;
	public Vector2 position;
	
	public final TiledMapTile placeTile(ObjectTileLayer layer, int x, int y, TextureRegion regionOrNull) {
		TiledMapTileLayer.Cell cell = layer.getCell(x, y);
		if (cell == null) {
			cell = new TiledMapTileLayer.Cell();
		}
		// For a newly created cell, this is what attaches it to the layer.
		layer.setCell(x, y, cell);

		// Try to get the tile of the cell
		TiledMapTile tile = cell.getTile();

		// We got nothing, create a tile with the texture region
		if (tile == null) {
			final TiledMapTile newTile;
			// A null region falls back to defaultRegion, so that field must be set first.
			if (regionOrNull == null) {
				newTile = new StaticTiledMapTile(defaultRegion);
			} else {
				newTile = new StaticTiledMapTile(regionOrNull);
			}
			
			cell.setTile(newTile);
			tile = newTile;
		} else {
			// Just change its texture region
			if (regionOrNull == null) {
				tile.setTextureRegion(defaultRegion);
			} else {
				tile.setTextureRegion(regionOrNull);
			}
		}

		final var id = tileId;
		// -1 keeps the tile's current id.
		if (id != -1) {
			tile.setId(id);
		}

		return tile;
	}
}
