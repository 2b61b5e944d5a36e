/*
 * Teaches editing a layer. Steps 2 to 5 follow button "7" opening the tileset panel, then wait for
 * the palette cache to turn valid, invalid and valid again. Step 6 waits for the panel to close.
 * It then goes to drawing at step 8 if the current layer has layerType 1, or else searches at step
 * 7, falling back to adding a layer at step 9. Steps 8, 10 and 13 compare the current layer's tile
 * count with savedTileCount to detect drawing, erasing and drawing again. Step 12 waits for two
 * new palette overlays.
 */
package app.core;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import app.bytes.AppSettings;
import app.bytes.MapUtil;
import app.editor.LayerGroup;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.editor2.MapEditorScreen;
import app.input.TilesetPalette;

/**
 * Edit-layer phase: the layer panel and the palette are opened and closed, a
 * layer with layerType 1 is selected (or a layer added), and then the phase
 * waits for tiles to be drawn, removed and drawn again.
 */
public final class EditLayerStep extends TutorialStep
{
	/**
	 * Tile-count snapshot of the current layer. It is retaken at each drawing or erasing stage, so
	 * steps 8, 10 and 13 react only to edits made after their prompt.
	 */
	public int savedTileCount;
	/**
	 * Palette overlay count taken when step 12 began. Step 12 advances once at least two overlays
	 * are added, for example going from 3 to 5.
	 */
	public int startCount;
	public int pauseFrames = 5; // updates spent searching in step 7 before a layer is added

	public EditLayerStep(Stage stage, Skin skin)
	{
		super(stage, skin);
	}

	/** Moves to the drawing step and remembers the tile count of the current layer. */
	public final void enterSelectionStep()
	{
		step = 8;
		closeDialog();
		MapState state = MapState.instance;
		setMessage(state.textBundle.get("tutorial_edit_layer_6"));
		showDialog();
		// Erase mode is reset because step 8 advances only when the tile count rises.
		if (AppSettings.instance.eraseMode)
		{
			editor.resetEraseToggle();
		}

		LayerGroup layerGroup = state.layerGroup;
		ObjectTileLayer layer = layerGroup.getLayer(layerGroup.currentIndex);
		if (layer != null)
		{
			savedTileCount = MapUtil.countTiles(layer);
		}
	}

	@Override
	public final void update()
	{
		super.update();
		MapState state = MapState.instance;

		if (step == 2)
		{
			if (AppSettings.instance.showTileset)
			{
				editor.setButtonState("7", false);
				step = 3;
				closeDialog();
				setMessage(state.textBundle.get("tutorial_edit_layer_2"));
				showDialog();
			}
		}
		else if (step == 3)
		{
			if (state.palette.cacheValid)
			{
				closeDialog();
				step = 4;
				closeDialog();
				setMessage(state.textBundle.get("tutorial_edit_layer_3"));
				showDialog();
			}
		}
		else if (step == 4)
		{
			if (!state.palette.cacheValid)
			{
				step = 5;
				closeDialog();
				setMessage(state.textBundle.get("tutorial_edit_layer_4"));
				showDialog();
			}
		}
		else if (step == 5)
		{
			if (state.palette.cacheValid)
			{
				step = 6;
				closeDialog();
				setMessage(state.textBundle.get("tutorial_edit_layer_5"));
				showDialog();
				editor.setButtonState("7", true);
			}
		}
		else if (step == 6)
		{
			if (!AppSettings.instance.showTileset)
			{
				LayerGroup layerGroup = state.layerGroup;
				// Only the layer that is current when the panel closes is tested here; otherwise
				// step 7 cycles through the layers.
				if (layerGroup.getLayer(layerGroup.currentIndex).layerType == 1)
				{
					enterSelectionStep();
				}
				else
				{
					closeDialog();
					step = 7;
				}
				editor.setButtonState("7", false);
			}
		}
		else if (step == 7)
		{
			LayerGroup layerGroup = state.layerGroup;
			if (layerGroup.getLayer(layerGroup.currentIndex).layerType == 1)
			{
				enterSelectionStep();
			}
			else
			{
				// Each update tests the current layer and then moves the index on, so the search
				// is spread over several updates.
				state.layerGroup.advanceIndex();
			}

			// Counts down once per update spent in step 7. With the initial 5, the sixth update
			// without a match switches to step 9, which adds a layer.
			if (pauseFrames > 0)
			{
				pauseFrames--;
			}
			else if (step == 7)
			{
				step = 9;
				closeDialog();
			}
		}
		else if (step == 8)
		{
			LayerGroup layerGroup = state.layerGroup;
			ObjectTileLayer layer = layerGroup.getLayer(layerGroup.currentIndex);
			if (layer != null)
			{
				if (MapUtil.countTiles(layer) > savedTileCount)
				{
					step = 10;
					closeDialog();
					setMessage(state.textBundle.get("tutorial_edit_layer_7"));
					showDialog();
					// The count is taken again so that step 10 detects removal relative to the
					// tiles just drawn.
					ObjectTileLayer currentLayer = layerGroup.getLayer(layerGroup.currentIndex);
					if (currentLayer != null)
					{
						savedTileCount = MapUtil.countTiles(currentLayer);
					}
					editor.setButtonState("5", true);
				}
			}
		}
		else if (step == 9)
		{
			MapUtil.addMapLayer(true);
			enterSelectionStep();
		}
		else if (step == 10)
		{
			LayerGroup layerGroup = state.layerGroup;
			int value = MapUtil.countTiles(layerGroup.getLayer(layerGroup.currentIndex));
			// Any drop below the saved count ends the erase stage, for example 20 down to 19.
			if (value < savedTileCount)
			{
				editor.resetEraseToggle();
				closeDialog();
				setMessage(state.textBundle.get("tutorial_edit_layer_8"));
				showDialog();
				editor.setButtonState("7", true);
				step = 11;
				editor.resetEraseToggle();
				MapEditorScreen.suspendStampTool(false);
				editor.setButtonState("5", false);
			}
		}
		else if (step == 11)
		{
			if (AppSettings.instance.showTileset)
			{
				editor.setButtonState("7", false);
				closeDialog();
				setMessage(state.textBundle.get("tutorial_edit_layer_9"));
				showDialog();
				step = 12;
				startCount = state.palette.getOverlayCount();
			}
		}
		else if (step == 12)
		{
			// Needs at least two overlays added since step 11 and also requires
			// editor.dialogVisible to be true.
			if (state.palette.getOverlayCount() - startCount >= 2 && editor.dialogVisible)
			{
				closeDialog();
				setMessage(state.textBundle.get("tutorial_edit_layer_10"));
				showDialog();
				step = 13;
				LayerGroup layerGroup = state.layerGroup;
				savedTileCount = MapUtil.countTiles(layerGroup.getLayer(layerGroup.currentIndex));
				AppSettings.instance.showTileset = false;
			}
		}
		else if (step == 13)
		{
			LayerGroup layerGroup = state.layerGroup;
			if (MapUtil.countTiles(layerGroup.getLayer(layerGroup.currentIndex)) > savedTileCount)
			{
				finish();
			}
		}
		else
		{
			// On setup, toggles are reset and the selected tileset's palette overlay is cleared
			// before the phase starts at step 2.
			editor.resetToggles();
			TilesetPalette palette = state.palette;
			palette.clearOverlay(palette.selectedTileset);
			step = 2;
			setMessage(state.textBundle.get("tutorial_edit_layer_1"));
			showDialog();
			switchOffButtonsExcept("7");
			editor.setButtonState("7", true);
		}
	}
}
