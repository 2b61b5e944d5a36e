/*
 * Undo entry that puts the stored static tile, with the stored id, into its cell. It creates the
 * cell first when empty and does nothing after release.
 */
package app.mapedit;

import app.editor.ObjectTileLayer;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

public final class TileSetEdit extends TileEdit {
	public TileSetEdit(ObjectTileLayer layer, TextureRegion region, int id, int x, int y) {
		super(layer, region, id, x, y);
	}
	@Override
	public final void undo() {
		if (this.layer == null) return;
		TiledMapTileLayer.Cell cell = this.layer.getCell(this.tileX, this.tileY);

		if (cell == null) {
			cell = new TiledMapTileLayer.Cell();
			this.layer.setCell(this.tileX, this.tileY, cell);
		}
		// The same tile instance is placed on every undo; its id is set after it is in the cell.
		cell.setTile(this.staticTile);
		this.staticTile.setId(this.tileId);
	}
}
