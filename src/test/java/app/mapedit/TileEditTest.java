/*
 * Checks that one undo of a CompositeTileEdit holding a clear edit and a set edit on a 4x4 layer
 * of 32px tiles leaves (1,1) empty and (2,3) holding tile id 7.
 */
package app.mapedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.editor.ObjectTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import org.junit.Test;

public class TileEditTest {
	@Test
	public void undoRestoresThePaintedAndErasedCells() {
		ObjectTileLayer layer = new ObjectTileLayer(4, 4, 32, 32);
		TiledMapTileLayer.Cell painted = new TiledMapTileLayer.Cell();
		layer.setCell(1, 1, painted);
		// (1,1) was painted over an empty cell; (2,3) held tile 7 before it was erased.
		CompositeTileEdit edit = new CompositeTileEdit();
		edit.addEdit(new TileClearEdit(layer, 1, 1));
		edit.addEdit(new TileSetEdit(layer, null, 7, 2, 3));
		// A single undo on the composite must reverse both added edits; each assertion below
		// checks one cell.
		edit.undo();
		assertNull(layer.getCell(1, 1));
		assertEquals(7, layer.getCell(2, 3).getTile().getId());
	}
}
