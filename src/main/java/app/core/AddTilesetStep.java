/*
 * Walks the user through adding a tileset by checking editor flags on each update. The first
 * update switches on only button "6" and shows the intro. Step 2 waits for the tileset dialog flag
 * to turn on, step 3 waits for it to clear, and step 4 finishes once the text flag is off.
 */
package app.core;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import app.bytes.AppSettings;
import app.editor.MapState;

/** Tileset intro phase: the add-tileset toggle is watched across its states. */
public final class AddTilesetStep extends TutorialStep
{
	public AddTilesetStep(Stage stage, Skin skin)
	{
		super(stage, skin);
	}

	@Override
	public final void update()
	{
		super.update();
		MapState state = MapState.instance;

		if (step == 2)
		{
			if (AppSettings.instance.tilesetDialogOpen)
			{
				editor.setButtonState("6", false);
				closeDialog();
				step = 3;
				setTitle("");
				setMessage(state.textBundle.get("tutorial_add_tileset_2"));
				showDialog();
			}
		}
		else if (step == 3)
		{
			if (!AppSettings.instance.tilesetDialogOpen)
			{
				step = 4;
				closeDialog();
				setMessage(state.textBundle.get("tutorial_add_tileset_3"));
				showDialog();
			}
		}
		else if (step == 4)
		{
			if (!AppSettings.instance.textOpen)
			{
				finish();
			}
		}
		else
		{
			// Any step value not handled above, including the initial 1, sets up the phase and
			// restarts it at step 2.
			step = 2;
			editor.resetToggles();
			switchOffButtonsExcept("6");
			editor.setButtonState("6", true);
			setTitle(state.textBundle.get("tutorial_add_tileset_0"));
			setMessage(state.textBundle.get("tutorial_add_tileset_1"));
			showDialog();
		}
	}
}
