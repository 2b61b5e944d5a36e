/*
 * Teaches object layers through a long chain of steps polled on each update. Steps 2 to 5 follow
 * button "8" through the layer and type dialogs, then select the first layer of layerType 2 or add
 * a layer. Steps 7 to 13 switch on one tool button at a time and advance when the selected layer's
 * tile count rises past savedTileCount, which is refreshed at every stage. Step 14 reaches step 15
 * through beginLayerWait, directly if a tileset is loaded or after steps 17 to 19 add one. Step 16
 * finishes after one more rise.
 */
package app.core;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import app.bytes.AppSettings;
import app.bytes.MapUtil;
import app.editor.MapState;
import app.editor.ObjectTileLayer;

/**
 * Edit-object-layer phase: a layer and an object are added, then each object
 * tool is shown in turn, each time waiting for the tile count of the selected
 * layer to grow. If no tileset is loaded, adding one is walked through first.
 */
public final class EditObjectLayerStep extends TutorialStep
{
	/**
	 * Tile count of the selected layer at the start of the current tool stage. Each stage compares
	 * against it, for example saved 8 and then 9 passes.
	 */
	public int savedTileCount;
	/**
	 * Palette overlay count saved by beginLayerWait. Step 15 advances once any overlay is added.
	 */
	public int savedOverlayCount;
	public int tilesetCount; // tileset count when the add-tileset step began

	public EditObjectLayerStep(Stage stage, Skin skin)
	{
		super(stage, skin);
	}

	/** Returns the tile count of the currently selected layer. */
	public static int selectedLayerTileCount()
	{
		MapState state = MapState.instance;
		return MapUtil.countTiles(state.layerGroup.getLayer(state.layerGroup.currentIndex));
	}

	@Override
	public final void update()
	{
		super.update();
		MapState state = MapState.instance;

		if (step == 2)
		{
			// The field is null only after closeDialog or finish, so this waits for the intro
			// dialog to be dismissed.
			if (dialog == null)
			{
				step = 3;
				setTitle("");
				setMessage(state.textBundle.get("tutorial_edit_object_layer_3"));
				showDialog();
				editor.setButtonState("8", true);
			}
		}
		else if (step == 3)
		{
			if (AppSettings.instance.dialogOpen)
			{
				editor.setButtonState("8", false);
				closeDialog();
				setMessage(state.textBundle.get("tutorial_edit_object_layer_4"));
				showDialog();
				step = 4;
			}
		}
		else if (step == 4)
		{
			if (AppSettings.instance.typeDialogOpen)
			{
				step = 5;
				closeDialog();
				setMessage(state.textBundle.get("tutorial_edit_object_layer_5"));
				showDialog();
			}
		}
		else if (step == 5)
		{
			// Waits until both the layer dialog and the type dialog are closed before choosing a
			// layer.
			if (AppSettings.instance.typeDialogOpen || AppSettings.instance.dialogOpen)
			{
				return;
			}

			ObjectTileLayer[] layers = state.layerGroup.getLayers();

			// select the first layer with layerType 2, or add a layer if there is none
			int i = 0;
			while (true)
			{
				if (i >= layers.length)
				{
					MapUtil.addMapLayer(false);
					break;
				}

				if (layers[i].layerType == 2)
				{
					state.layerGroup.currentIndex = i;
					break;
				}

				i++;
			}

			// Reached from either branch of the loop, so step 6 follows whether a layer was
			// selected or added.
			step = 6;
			closeDialog();
			setMessage(state.textBundle.get("tutorial_edit_object_layer_6"));
			showDialog();
		}
		else if (step == 6)
		{
			if (dialog == null)
			{
				step = 7;
				setTitle(state.textBundle.get("tutorial_edit_object_layer_7"));
				setMessage(state.textBundle.get("tutorial_edit_object_layer_8"));
				showDialog();
				editor.setButtonState("19", true);
			}
		}
		else if (step == 7)
		{
			if (AppSettings.instance.rectangleTool)
			{
				editor.setButtonState("19", false);
				// The snapshot is taken when the rectangle tool turns on, so only tiles placed
				// afterwards count.
				savedTileCount = selectedLayerTileCount();
				step = 8;
			}
		}
		else if (step == 8)
		{
			if (selectedLayerTileCount() > savedTileCount)
			{
				closeDialog();
				step = 9;
				setTitle(state.textBundle.get("tutorial_edit_object_layer_9"));
				setMessage(state.textBundle.get("tutorial_edit_object_layer_10"));
				showDialog();
				savedTileCount = selectedLayerTileCount();
				editor.setButtonState("23", true);
			}
		}
		else if (step == 9)
		{
			if (selectedLayerTileCount() > savedTileCount)
			{
				editor.setButtonState("23", false);
				step = 10;
				closeDialog();
				setTitle(state.textBundle.get("tutorial_edit_object_layer_11"));
				setMessage(state.textBundle.get("tutorial_edit_object_layer_12"));
				showDialog();
				savedTileCount = selectedLayerTileCount();
				editor.setButtonState("20", true);
			}
		}
		else if (step == 10)
		{
			if (selectedLayerTileCount() > savedTileCount)
			{
				editor.setButtonState("20", false);
				step = 11;
				closeDialog();
				setTitle(state.textBundle.get("tutorial_edit_object_layer_13"));
				setMessage(state.textBundle.get("tutorial_edit_object_layer_14"));
				showDialog();
				editor.setButtonState("21", true);
				savedTileCount = selectedLayerTileCount();
			}
		}
		else if (step == 11)
		{
			if (selectedLayerTileCount() > savedTileCount)
			{
				// A rise in the count is not enough here. The draft flag must also be off, so this
				// stage ends only after draftActive clears.
				if (!AppSettings.instance.draftActive)
				{
					editor.setButtonState("21", false);
					step = 12;
					closeDialog();
					setTitle(state.textBundle.get("tutorial_edit_object_layer_15"));
					setMessage(state.textBundle.get("tutorial_edit_object_layer_16"));
					showDialog();
					savedTileCount = selectedLayerTileCount();
					editor.setButtonState("22", true);
				}
			}
		}
		else if (step == 12)
		{
			if (selectedLayerTileCount() > savedTileCount)
			{
				if (!AppSettings.instance.draftActive)
				{
					editor.setButtonState("22", false);
					step = 13;
					closeDialog();
					setTitle(state.textBundle.get("tutorial_edit_object_layer_17"));
					setMessage(state.textBundle.get("tutorial_edit_object_layer_18"));
					showDialog();
					editor.setButtonState("24", true);
					savedTileCount = selectedLayerTileCount();
				}
			}
		}
		else if (step == 13)
		{
			if (selectedLayerTileCount() > savedTileCount)
			{
				if (!AppSettings.instance.draftActive)
				{
					editor.setButtonState("24", false);
					// No dialog is swapped here; step 14 closes the current one on the next
					// update.
					step = 14;
				}
			}
		}
		else if (step == 14)
		{
			// A loaded tileset leads straight to the palette stage; with none, the phase first
			// goes through adding one at step 17.
			if (state.tilesets.getTilesetCount() > 0)
			{
				beginLayerWait();
			}
			else
			{
				step = 17;
				closeDialog();
				setMessage(state.textBundle.get("tutorial_edit_object_layer_22"));
				showDialog();
				editor.setButtonState("6", true);
			}
		}
		else if (step == 15)
		{
			if (state.palette.getOverlayCount() > savedOverlayCount)
			{
				AppSettings.instance.showTileset = false;
				editor.setButtonState("7", false);
				step = 16;
				closeDialog();
				setMessage(state.textBundle.get("tutorial_edit_object_layer_21"));
				showDialog();
				editor.setButtonState("25", true);
				savedTileCount = selectedLayerTileCount();
			}
		}
		else if (step == 16)
		{
			if (selectedLayerTileCount() > savedTileCount)
			{
				editor.setButtonState("25", false);
				finish();
			}
		}
		else if (step == 17)
		{
			if (AppSettings.instance.tilesetDialogOpen)
			{
				editor.setButtonState("6", false);
				step = 18;
				closeDialog();
				setMessage(state.textBundle.get("tutorial_add_tileset_2"));
				showDialog();
				// Number of tilesets when the add dialog opened. Step 19 waits for this number to
				// grow.
				tilesetCount = state.tilesets.getTilesetCount();
			}
		}
		else if (step == 18)
		{
			if (AppSettings.instance.textOpen)
			{
				step = 19;
				closeDialog();
				setMessage(state.textBundle.get("tutorial_add_tileset_3"));
				showDialog();
			}
		}
		else if (step == 19)
		{
			// Any new tileset, for example the count going from 0 to 1, rejoins the main path at
			// step 15.
			if (state.tilesets.getTilesetCount() > tilesetCount)
			{
				AppSettings.instance.showTileset = false;
				beginLayerWait();
			}
		}
		else
		{
			editor.resetToggles();
			switchOffButtonsExcept("8");
			step = 2;
			setTitle(state.textBundle.get("tutorial_edit_object_layer_1"));
			setMessage(state.textBundle.get("tutorial_edit_object_layer_2"));
			showDialog();
		}
	}

	/**
	 * Shared entry to step 15 from steps 14 and 19. It shows the palette prompt, switches on
	 * button "7" and saves the overlay count that step 15 compares against.
	 */
	public final void beginLayerWait()
	{
		step = 15;
		closeDialog();
		MapState state = MapState.instance;
		setTitle(state.textBundle.get("tutorial_edit_object_layer_19"));
		setMessage(state.textBundle.get("tutorial_edit_object_layer_20"));
		showDialog();
		editor.setButtonState("7", true);
		savedOverlayCount = state.palette.getOverlayCount();
	}
}
