/*
 * Flood-fills a tile layer breadth first from a start cell, repainting each connected cell whose
 * tile id matches the start cell's with one tile. All working state lives on the TilePainter
 * singleton, whose monitor run holds for the whole fill, and every change goes into one composite
 * undo entry.
 */
package app.input;

import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.mapedit.CompositeTileEdit;
import app.mapedit.TileEdit;
import app.painter.TilePainter;
import app.bytes.MapUtil;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;

public final class FloodFillTask implements Runnable {
	public final TextureRegion region;
	public final ObjectTileLayer layer;
	public final Vector2 origin;
	public final int tileId;

	public FloodFillTask(ObjectTileLayer layer, Vector2 origin, TextureRegion region, int tileId) {
		this.layer = layer;
		this.origin = origin;
		this.region = region;
		this.tileId = tileId;
	}

	@Override 
	public final void run() {
		final TilePainter p = TilePainter.INSTANCE;
		final int startX = (int) origin.x, startY = (int) origin.y;
		synchronized (p) {
			p.filledCount = 0;
			TileEdit tileEdit;
			TiledMapTileLayer.Cell cell;
			TiledMapTile tile;
			p.tileId = tileId;
			p.brushRegion = region;
			// -1 marks an empty start cell, so the fill then spreads across cells that are null or
			// hold no tile.
			if ((cell = layer.getCell(startX, startY)) != null && (tile = cell.getTile()) != null) p.targetTileId = tile.getId();
			else p.targetTileId = -1;
			p.fillEdit = new CompositeTileEdit();
			// The composite enters history before it holds any edit; every edit below is added to
			// this same object.
			MapState.instance.history.record(p.fillEdit);
			p.mapWidth = layer.getWidth();
			p.mapHeight = layer.getHeight();
			tileEdit = MapUtil.createTileAt(layer, startX, startY);
			if (tileEdit != null && p.fillEdit != null) p.fillEdit.addEdit(tileEdit);
			p.paintCell(layer, startX, startY);
			// pendingCells is a flat queue of x, y pairs, so each pop below takes two values in
			// that order.
			p.pendingCells.addLast(startX);
			p.pendingCells.addLast(startY);
			p.visited = new int[p.mapWidth][p.mapHeight];
			p.visited[startX][startY] = 1;
			while (!p.pendingCells.isEmpty()) {
				final int currentX = p.pendingCells.removeFirst(), currentY = p.pendingCells.removeFirst();
				for (int i = 0; i < TilePainter.DX.length; ++i) {
					final int nx = currentX + TilePainter.DX[i], ny = currentY + TilePainter.DY[i];
					if (nx >= 0 && nx < p.mapWidth && ny >= 0 && ny < p.mapHeight) {
						cell = layer.getCell(nx, ny);
						if (cell == null) cell = new TiledMapTileLayer.Cell();
						tile = cell.getTile();
						// A neighbour matches when its tile id equals the target, or, with a
						// target of -1, when it has no tile; a missing cell counts as empty.
						if (tile != null ? tile.getId() == p.targetTileId : p.targetTileId == -1) {
							if (p.visited[nx][ny] == 0) {
								p.visited[nx][ny] = 1;
								p.pendingCells.addLast(nx);
								p.pendingCells.addLast(ny);
								if ((tileEdit = MapUtil.createTileAt(layer, nx, ny)) != null && p.fillEdit != null) p.fillEdit.addEdit(tileEdit);
								// Painting comes before the cap check below and the start cell is
								// never counted, so the fill stops only after painting the 1001st
								// neighbour: 1002 cells at most.
								p.paintCell(layer, nx, ny);
								// The fill stops after 1000 tiles
								if (p.filledCount >= 1000) { p.pendingCells.clear(); return; }
								p.filledCount += 1;
							}
						}
					}
				}
			}
			p.visited = null;
		}
	}
}
