/*
 * Replaces tiles when the dialog's apply button is clicked. If both chosen ids are positive, each
 * cell of the current layer whose tile has the source id gets the target tile's texture region and
 * id. Each change is recorded as a TileRestoreEdit inside one CompositeTileEdit. The composite
 * goes into the history only when something was replaced, and the dialog closes in either case.
 */
package app.editor3;

import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.editor.LayerGroup;
import app.mapedit.CompositeTileEdit;
import app.mapedit.TileRestoreEdit;
import app.ui.DialogUtils;
import app.bytes.AppSettings;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class ReplaceTilesListener extends ClickListener
{
	public final TileReplaceDialogState dialogState;

	public ReplaceTilesListener(TileReplaceDialogState dialogState)
	{
		this.dialogState = dialogState;
	}

	@Override
	public final void clicked(InputEvent event, float eventX, float eventY)
	{
		TileReplaceDialogState dialog = dialogState;
		// An id of 0 or less on either side makes the click do nothing, and the dialog stays open.
		if (dialog.sourceTileId > 0 && dialog.targetTileId > 0)
		{
			CompositeTileEdit compositeEdit = new CompositeTileEdit();
			MapState app = MapState.instance;
			LayerGroup layerManager = app.layerGroup;
			final ObjectTileLayer layer = layerManager.getLayer(layerManager.currentIndex);
			int width = layer.getWidth();
			int height = layer.getHeight();

			TiledMapTile tile;
			TiledMapTileLayer.Cell cell;
			// Swap every tile of the current layer that has the source id for the target tile
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					cell = layer.getCell(x, y);
					if (cell != null)
					{
						tile = cell.getTile();
						if (tile != null)
						{
							if (tile.getId() == dialog.sourceTileId)
							{
								// The old region and id are captured in the edit before the next
								// two lines overwrite them on the tile object.
								compositeEdit.addEdit(new TileRestoreEdit(layer, tile.getTextureRegion(), tile.getId(), x, y));
								tile.setTextureRegion(app.tilesets.getRegion(dialog.targetTileId));
								tile.setId(dialog.targetTileId);
								dialog.replacedCount++;
							}
						}
					}
				}
			}

			// one replace action is one undo step
			if (dialog.replacedCount > 0) app.history.record(compositeEdit);
			DialogUtils.closeDialog(dialog.dialog);
			AppSettings.instance.replaceDialogOpen = false;
			// Renderers are notified only when more than two tiles changed: 3 replacements call
			// notifyRenderers(1, false), 2 do not.
			if (dialog.replacedCount > 2)
			{
				app.editor.notifyRenderers(1, false);
			}
		}
	}
}
