/*
 * Introduces layers. The first update switches on only button "8" and sets an add-layer title.
 * Step 2 waits for the intro dialog to be dismissed, step 3 for the dialog flag, step 4 for the
 * type dialog to open and step 5 for it to close. Leaving step 5 marks the first two image buttons
 * of the open dialog as animated, and step 6 finishes once that dialog closes.
 */
package app.core;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.Iterator;

import app.bytes.AppSettings;
import app.editor.MapState;
import app.effects.AnimatedRegionDrawable;

/**
 * Layer intro phase: waits for a layer and an object to be added, then marks
 * the two image buttons of the open dialog as animated.
 */
public final class WorkingWithLayerStep extends TutorialStep
{
	public WorkingWithLayerStep(Stage stage, Skin skin)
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
			// The field is null only after closeDialog or finish, so this waits for the intro
			// dialog to be dismissed.
			if (dialog == null)
			{
				step = 3;
				setTitle("");
				setMessage(state.textBundle.get("tutorial_working_with_layer_2"));
				showDialog();
				editor.setButtonState("8", true);
			}
		}
		else if (step == 3)
		{
			if (AppSettings.instance.dialogOpen)
			{
				editor.setButtonState("8", false);
				step = 4;
				// The old dialog is not closed first here; showDialog removes any actor named
				// "tutorial" from the stage before adding the new one.
				setMessage(state.textBundle.get("tutorial_working_with_layer_3"));
				showDialog();
			}
		}
		else if (step == 4)
		{
			if (AppSettings.instance.typeDialogOpen)
			{
				step = 5;
				setMessage(state.textBundle.get("tutorial_working_with_layer_4"));
				showDialog();
			}
		}
		else if (step == 5)
		{
			if (AppSettings.instance.typeDialogOpen)
			{
				return;
			}

			step = 6;
			setMessage(state.textBundle.get("tutorial_working_with_layer_5"));
			showDialog();

			// animate the first two buttons in the third child of each open dialog's content
			if (AppSettings.instance.dialogOpen)
			{
				Iterator<Actor> it = stage.getActors().iterator();
				while (it.hasNext())
				{
					Actor actor = it.next();
					String name = actor.getName();
					// Matches actors by the name "dialog". The content table's third child must be
					// a Table whose first two children are ImageButtons with
					// AnimatedRegionDrawable up images, or the casts throw.
					if (name != null && name.equals("dialog"))
					{
						Dialog dialog = (Dialog) actor;
						Group group = (Table) dialog.getContentTable().getChild(2);

						ImageButton button1 = (ImageButton) group.getChild(0);
						ImageButton button2 = (ImageButton) group.getChild(1);

						Button.ButtonStyle style1 = button1.getStyle();
						Button.ButtonStyle style2 = button2.getStyle();

						AnimatedRegionDrawable region1 = (AnimatedRegionDrawable) style1.up;
						AnimatedRegionDrawable region2 = (AnimatedRegionDrawable) style2.up;

						region1.animated = true;
						region2.animated = true;
					}
				}
			}
		}
		else if (step == 6)
		{
			if (!AppSettings.instance.dialogOpen)
			{
				finish();
			}
		}
		else
		{
			editor.resetToggles();
			switchOffButtonsExcept("8");
			step = 2;
			setTitle(state.textBundle.get("tutorial_title_add_layer"));
			setMessage(state.textBundle.get("tutorial_working_with_layer_1"));
			showDialog();
		}
	}
}
