/*
 * Undo entry that puts the saved region and id back onto the tile already in the cell. An empty
 * cell or a cell without a tile is left alone.
 */
package app.mapedit;

import app.editor.ObjectTileLayer;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

public final class TileRestoreEdit extends TileEdit {
	public TileRestoreEdit(ObjectTileLayer layer, TextureRegion region, int id, int x, int y) {
		super(layer, region, id, x, y);
	}
	@Override
	public final void undo() {
		TiledMapTileLayer.Cell cell = this.layer.getCell(this.tileX, this.tileY);
		if (cell == null) return;

		TiledMapTile tile = cell.getTile();
		if (tile == null) return;

		// Changes the existing tile object in place rather than putting a new tile into the cell.
		tile.setTextureRegion(this.region);
		tile.setId(this.tileId);
	}
}
