/*
 * Opens a rename dialog for a text field when the pointer enters or leaves it, with the behaviour
 * picked by the mode given at construction. On enter, modes 1 to 4 hand the field to
 * MapDialogs.showChangeNameDialog; on exit, modes 5 and 6 do the same, while mode 0 builds a
 * full-screen modal rename dialog in place. Every other mode and event pair falls through to
 * InputListener's default handling. The event target must be a TextField, since each handled case
 * casts it.
 */
package app.editor4;

import app.bytes.AppSettings;
import app.editor.MapState;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

public final class FieldActionListener extends InputListener {

    public final MapDialogs owner;
    public final Skin skin;
    /**
     * Fixed at construction; a value outside 0 to 6 makes both events do only the default
     * handling.
     */
    public final int mode;

    public FieldActionListener(MapDialogs owner, Skin skin, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.skin = skin;
    }

    @Override
    public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
        switch (mode) {
            case 1: {
                final TextField field = (TextField)event.getTarget();
                MapDialogs.showChangeNameDialog(owner, field, skin);
                return;                         //field: change chars
            }
            case 2: {
                final TextField field = (TextField)event.getTarget();
                MapDialogs.showChangeNameDialog(owner, field, skin);
                return;                         //field: change chars
            }
            case 3: {
                final TextField field = (TextField)event.getTarget();
                MapDialogs.showChangeNameDialog(owner, field, skin);
                return;                         //field: change chars
            }
            case 4: {
                final TextField field = (TextField)event.getTarget();
                MapDialogs.showChangeNameDialog(owner, field, skin);
                return;                         //field: change chars
            }
            default: {
                // Modes 0, 5, 6 and any unlisted mode come here on enter, so for them only exit
                // does work.
                super.enter(event, x, y, pointer, fromActor);
                return;
            }
        }
    }

    @Override
    public void exit(InputEvent event, float x, float y, int pointer, Actor fromActor) {
        switch (mode) {
            case 0: {
                final TextField field = (TextField)event.getTarget();
                // Empty title; the localized label added below serves as the heading.
                final Dialog renameDialog = new Dialog("", skin);
                final AppSettings settings = AppSettings.instance;
                final float localWidth = settings.screenWidth;
                final int localHeight = settings.screenHeight;
                // Takes its size from AppSettings rather than the stage and covers the screen from
                // the origin; being modal, it keeps touches from reaching actors behind it.
                renameDialog.setSize(localWidth, localHeight);
                renameDialog.setPosition(0, 0);
                renameDialog.setModal(true);
                final MapState state = MapState.instance;
                final Label dialogTitle = new Label(state.textBundle.get("label_change_name"), skin);
                // The edit field starts with the source field's text and takes over its name.
                final TextField renameField = new TextField(field.getText(), skin);
                renameField.setName(field.getName());
                final TextButton confirmButton = new TextButton(state.textBundle.get("button_ok"), skin);
                final TextButton cancelButton = new TextButton(state.textBundle.get("button_cancel"), skin);
                final Table buttonTable = new Table();
                // Spacing scales with MapDialogs.uiScale; at a scale of 2 each button is at least
                // 300 wide and the two sit 100 apart.
                buttonTable.add(confirmButton).spaceRight(50 * MapDialogs.uiScale).minWidth(150 * MapDialogs.uiScale);
                buttonTable.add(cancelButton).minWidth(150 * MapDialogs.uiScale);
                final Table wrapperTable = new Table();
                wrapperTable.add(dialogTitle).top().colspan(2).spaceBottom(80 * MapDialogs.uiScale);
                wrapperTable.row();
                wrapperTable.add(renameField).minWidth(300 * MapDialogs.uiScale);
                wrapperTable.row();
                wrapperTable.add(buttonTable).spaceTop(40 * MapDialogs.uiScale);
                // Half the screen height, in integer division, as bottom padding pushes the
                // content toward the top; a 720-high screen gives 360.
                final int bottomPadding = localHeight / 2;
                renameDialog.getContentTable().add(wrapperTable).padBottom(bottomPadding);
                // OK gets a RenameListener holding the edit field, the original field and the
                // dialog; Cancel gets a DialogHideListener for the dialog.
                confirmButton.addListener(new RenameListener(renameField, field, renameDialog));
                cancelButton.addListener(new DialogHideListener(renameDialog));
                // Added straight to the field's stage instead of through Dialog.show, so it
                // appears at once without a fade-in and keeps the position set above.
                field.getStage().addActor(renameDialog);
                return;                         //field: change chars
            }
            case 5: {
                final TextField field = (TextField)event.getTarget();
                MapDialogs.showChangeNameDialog(owner, field, skin);
                return;
            }
            case 6: {
                final TextField field = (TextField)event.getTarget();
                MapDialogs.showChangeNameDialog(owner, field, skin);
                return;
            }
            default: {
                super.exit(event, x, y, pointer, fromActor);
                return;
            }
        }
    }
}
