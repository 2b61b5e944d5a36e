/*
 * Routes a button click to one of four actions chosen by mode, casting target to the type that
 * action needs: 0 loads the tileset named by the palette's checked button, 1 closes a tutorial
 * step's dialog, 2 closes the new-map dialog, clears its open flag and hides the on-screen
 * keyboard, and any other mode makes the checked layer button the current layer and resets the
 * editor screen's toggles.
 */
package app.input;

import app.bytes.AppSettings;
import app.core.TutorialStep;
import app.editor.MapState;
import app.editor2.MapEditorScreen;
import app.editor3.NewMapDialog;
import app.editor4.MapDialogs;
import app.ui.DialogUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class ActionClickListener extends ClickListener {

	public final int mode;
	/**
	 * Its runtime type must match mode, or the cast in clicked throws ClassCastException.
	 */
	public final Object target;

	public ActionClickListener(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void clicked(InputEvent event, float x, float y) {
		switch (this.mode) {
			case 0: {
				TilesetPalette tilesetPalette = (TilesetPalette) this.target;
				ButtonGroup buttons = tilesetPalette.tilesetButtons;
				String tilesetName = ((TextButton) buttons.getChecked()).getName();
				tilesetPalette.selectTileset(tilesetName);
				break;
			}
			case 1:
				((TutorialStep) this.target).closeDialog();
				break;
			case 2:
				NewMapDialog newMapDialog = (NewMapDialog) this.target;
				DialogUtils.closeDialog(newMapDialog.dialog);
				AppSettings.instance.newMapDialogOpen = false;
				Gdx.input.setOnscreenKeyboardVisible(false);
				break;
			default: {
				MapDialogs dialogs = (MapDialogs) this.target;
				int checked = dialogs.layerButtons.getCheckedIndex();
				MapState state = MapState.instance;
				state.layerGroup.currentIndex = checked;
				((MapEditorScreen) state.host.screen).resetToggles();
				break;
			}
		}

	}
}
