/*
 * Undo entry that empties one cell: it clears the texture region on the cell's tile, then removes
 * the cell from the layer.
 */
package app.mapedit;

import app.editor.ObjectTileLayer;

import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

public final class TileClearEdit extends TileEdit {
	public TileClearEdit(ObjectTileLayer layer, final int x, final int y) {
		// Carries no region and id 0, since clearing needs no tile image.
		super(layer, null, 0, x, y);
	}
	@Override
	public final void undo() {
		if (this.layer != null) {
			final TiledMapTileLayer.Cell cell = this.layer.getCell(this.tileX, this.tileY);
			if (cell != null) {
				final TiledMapTile tile = cell.getTile();
				if (tile != null) {
					// The region is cleared on the tile object itself before the cell is removed.
					tile.setTextureRegion(null);
				}
				this.layer.setCell(this.tileX, this.tileY, null);
			}
		}
	}
}
