/*
 * Guides a copy-then-paste exercise by polling editor state on each update. The setup step
 * switches on only button "17" and tries to make a layer of layerType 1 current. Step 2 waits for
 * the copy tool. Step 3 waits for the selected-cell count to differ from the count saved when
 * copying began. Step 4 waits for the paste tool, and step 5 finishes once the current layer holds
 * more tiles than the count saved at paste time.
 */
package app.core;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.cysato.app.android.MainActivity;
import app.bytes.AppSettings;
import app.bytes.MapUtil;
import app.editor.LayerGroup;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.editor2.MapEditorScreen;

/**
 * Copy and paste phase: waits for a copy, then for the tile list to change,
 * then for a paste, and finally for new tiles on the current layer.
 */
public final class CopyPasteStep extends TutorialStep
{
	/**
	 * Tile count of the current layer taken when the paste tool turned on. Step 5 finishes on any
	 * rise, for example saved 12 and then 13 tiles.
	 */
	public int savedTileCount;
	/**
	 * Size of the selected-cell array when the copy tool turned on. Step 3 advances on any change,
	 * whether the size goes up or down.
	 */
	public int savedSelectionCount;

	public CopyPasteStep(Stage stage, Skin skin)
	{
		super(stage, skin);
		MapState state = MapState.instance;
		setTitle(state.textBundle.get("tutorial_copy_paste_0"));
		setMessage(state.textBundle.get("tutorial_copy_paste_2"));
	}

	@Override
	public final void update()
	{
		super.update();
		MapState state = MapState.instance;

		if (step == 2)
		{
			if (AppSettings.instance.copyToolOn)
			{
				closeDialog();
				setTitle("");
				setMessage(state.textBundle.get("tutorial_copy_paste_3"));
				showDialog();
				Array selectedCells = state.editor.selectedCells;
				selectedCells.shrink();
				savedSelectionCount = selectedCells.size;
				step = 3;
			}
		}
		else if (step == 3)
		{
			Array selectedCells = state.editor.selectedCells;
			selectedCells.shrink();
			if (selectedCells.size != savedSelectionCount)
			{
				step = 4;
				closeDialog();
				setTitle(state.textBundle.get("tutorial_copy_paste_1"));
				setMessage(state.textBundle.get("tutorial_copy_paste_4"));
				showDialog();
				// The copy toggle is reset, and the highlighted button moves from "17" to "18" for
				// the paste stage.
				editor.resetCopyToggle();
				editor.setButtonState("17", false);
				editor.setButtonState("18", true);
			}
		}
		else if (step == 4)
		{
			if (AppSettings.instance.pasteToolOn)
			{
				step = 5;
				closeDialog();
				setTitle("");
				setMessage(state.textBundle.get("tutorial_copy_paste_5"));
				showDialog();
				LayerGroup layerGroup = state.layerGroup;
				ObjectTileLayer layer = layerGroup.getLayer(layerGroup.currentIndex);
				if (layer != null)
				{
					savedTileCount = MapUtil.countTiles(layer);
				}
			}
		}
		else if (step == 5)
		{
			LayerGroup layerGroup = state.layerGroup;
			ObjectTileLayer layer = layerGroup.getLayer(layerGroup.currentIndex);
			if (layer != null && MapUtil.countTiles(layer) > savedTileCount)
			{
				editor.resetPasteToggle();
				editor.setButtonState("18", false);
				MapEditorScreen.suspendStampTool(false);
				finish();
			}
		}
		else
		{
			editor.resetToggles();
			showDialog();
			switchOffButtonsExcept("17");
			editor.setButtonState("17", true);
			step = 2;

			LayerGroup layerGroup = state.layerGroup;
			ObjectTileLayer layer = layerGroup.getLayer(layerGroup.currentIndex);
			if (layer != null)
			{
				// A layer of layerType 1 is already current, so no search is needed.
				if (layer.layerType == 1)
				{
					return;
				}

				// With no visible layer, a new map layer is added instead of searching.
				if (state.layerGroup.countVisible() < 1)
				{
					MapUtil.addMapLayer(true);
					return;
				}

				// move on until a layer with layerType 1 is selected, giving up after ten seconds
				long start = System.currentTimeMillis();
				while (state.layerGroup.getLayer(state.layerGroup.currentIndex).layerType != 1)
				{
					state.layerGroup.advanceIndex();
					if (System.currentTimeMillis() - start > 10000)
					{
						break;
					}
				}
			}
			else
			{
				((MainActivity) state.host.activity).showStatus(state.textBundle.get("message_error_1"), false, true);
			}
		}
	}
}
