/*
 * Turns a tutorial-menu button press into an action, chosen by the integer code fixed at
 * construction. Code 0 only closes the menu dialog. Every other code builds one tutorial step on
 * the dialog's stage and skin and stores it as the handle of the shared MapState.instance.tutorial
 * holder. It then records in AppSettings that a tutorial has started and closes the dialog. Only
 * the new-map step gets a title and message from the text bundle, and only that branch sets the
 * holder's enabled flag to true.
 */
package app.core;

import app.bytes.AppSettings;
import app.editor.MapState;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class MenuClickListener extends ClickListener {
    /**
     * Selects the branch in clicked: 0 closes the dialog, 1 to 5 pick a specific step, and any
     * other value, negative ones included, falls through to the copy-paste step.
     */
    public final int action;
    /**
     * Supplies the stage and skin each new step is built with, and is the dialog hidden at the end
     * of every branch.
     */
    public final TutorialDialog parent;

    public MenuClickListener(TutorialDialog parent, int action) {
        super();
        this.action = action;
        this.parent = parent;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        // Each branch ends with hideDialog and returns, so exactly one step is installed per
        // click.
        switch (action) {
            case 0: {
                TutorialDialog.hideDialog(parent);
                return;
            }
            case 1: {
                TutorialStep step = new NewMapStep(parent.stage, parent.skin);
                MapState mapState = MapState.instance;
                // The title and message keys are resolved through the bundle at click time; the
                // other step branches set no text here.
                step.setTitle(mapState.textBundle.get("tutorial_new_map_0"));
                step.setMessage(mapState.textBundle.get("tutorial_new_map_1"));
                SpatialAudioController holder = mapState.tutorial;
                holder.handle = step;
                // This is the only branch that leaves the holder enabled; every other branch
                // writes false, overwriting whatever a previous click set.
                holder.enabled = true;
                AppSettings.instance.tutorialStarted = true;
                TutorialDialog.hideDialog(parent);
                return;
            }
            case 2: {
                WorkingWithLayerStep step = new WorkingWithLayerStep(parent.stage, parent.skin);
                SpatialAudioController holder = MapState.instance.tutorial;
                holder.handle = step;
                holder.enabled = false;
                AppSettings.instance.tutorialStarted = true;
                TutorialDialog.hideDialog(parent);
                return;
            }
            case 3: {
                AddTilesetStep step = new AddTilesetStep(parent.stage, parent.skin);
                SpatialAudioController holder = MapState.instance.tutorial;
                holder.handle = step;
                holder.enabled = false;
                AppSettings.instance.tutorialStarted = true;
                TutorialDialog.hideDialog(parent);
                return;
            }
            case 4: {
                EditLayerStep step = new EditLayerStep(parent.stage, parent.skin);
                SpatialAudioController holder = MapState.instance.tutorial;
                holder.handle = step;
                holder.enabled = false;
                AppSettings.instance.tutorialStarted = true;
                TutorialDialog.hideDialog(parent);
                return;
            }
            case 5: {
                EditObjectLayerStep step = new EditObjectLayerStep(parent.stage, parent.skin);
                SpatialAudioController holder = MapState.instance.tutorial;
                holder.handle = step;
                holder.enabled = false;
                AppSettings.instance.tutorialStarted = true;
                TutorialDialog.hideDialog(parent);
                return;
            }
            // Reached for 6 and for any code outside 0 to 5.
            default: {
                CopyPasteStep step = new CopyPasteStep(parent.stage, parent.skin);
                SpatialAudioController holder = MapState.instance.tutorial;
                holder.handle = step;
                holder.enabled = false;
                AppSettings.instance.tutorialStarted = true;
                TutorialDialog.hideDialog(parent);
                return;
            }
        }
    }
}
