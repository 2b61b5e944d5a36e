/*
 * Guides creating a new map. The first update switches on only button "9". Step 2 waits for the
 * menu flag and step 3 for the new-map dialog flag. Step 4 waits for saveBusy to turn on, and step
 * 5 finishes once it turns off.
 */
package app.core;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import app.bytes.AppSettings;
import app.editor.MapState;

/**
 * New-map phase: follows the new-map flow through its settings flags, with
 * button 9 switched on at the start.
 */
public final class NewMapStep extends TutorialStep
{
	public NewMapStep(Stage stage, Skin skin)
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
			if (AppSettings.instance.menuOpen)
			{
				editor.setButtonState("9", false);
				closeDialog();
				step = 3;
				setTitle("");
				setMessage(state.textBundle.get("tutorial_new_map_2"));
				showDialog();
			}
		}
		else if (step == 3)
		{
			if (AppSettings.instance.newMapDialogOpen)
			{
				closeDialog();
				step = 4;
				setMessage(state.textBundle.get("tutorial_new_map_3"));
				showDialog();
			}
		}
		else if (step == 4)
		{
			if (AppSettings.instance.saveBusy)
			{
				closeDialog();
				setMessage(state.textBundle.get("tutorial_new_map_4"));
				showDialog();
				step = 5;
			}
		}
		else if (step == 5)
		{
			if (!AppSettings.instance.saveBusy)
			{
				finish();
			}
		}
		else
		{
			// Neither this branch nor the constructor sets any text, so the first dialog shows the
			// labels as they already stand.
			switchOffButtonsExcept("9");
			editor.resetToggles();
			editor.setButtonState("9", true);
			step = 2;
			showDialog();
		}
	}
}
