/*
 * Opens the add-tileset form from another dialog. In help mode a tutorial video opens and nothing
 * else changes. Otherwise the calling dialog is closed, tilesetDialogOpen is cleared and the
 * shared list style is reset to white before the map is checked. Only when mapProperties holds
 * both tileWidth and tileHeight is a modal form built. It holds the caller's image label, two
 * integer fields hinted with the map's tile size, and apply, browse and cancel buttons. Failing
 * that, the "missing_tile_size" text is shown and nothing replaces the closed dialog.
 */
package app.editor4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cysato.app.android.MainActivity;
import app.bytes.AppSettings;
import app.editor.MapState;
import app.ui.DialogUtils;

public final class TileSizeClickListener extends ClickListener {
    public final MapDialogs editor;
    public final Dialog dialog;
    public final List.ListStyle style;
    public final Skin skin;
    /**
     * Adding this label to the form's table detaches it from any parent it had, since a scene2d
     * actor has one parent.
     */
    public final Label label;
    public final Stage stage;

    @Override
    public void clicked(InputEvent event, float x, float y) {
        AppSettings settings = AppSettings.instance;
        boolean helpMode = settings.helpMode;
        MapState state = MapState.instance;
        if (helpMode) {
            MainActivity host = (MainActivity) state.host.activity;
            host.openTutorialVideo(6);
            return;
        }
        Dialog addTileset = dialog;

        // The closing happens before the tile-size check, so when the check fails the user is left
        // with only the status message.
        DialogUtils.closeDialog(addTileset);
        settings.tilesetDialogOpen = false;
        style.fontColorSelected.set(Color.WHITE); style.fontColorUnselected.set(Color.WHITE);
        // Stays null on the failure path, so the addActor at the end runs only when the form was
        // built.
        Dialog shownDialog = null;
        // Both keys are required; a map that has only one of them counts as having no tile size.
        if (state.mapProperties.containsKey("tileWidth") && state.mapProperties.containsKey("tileHeight")) {
            settings.textOpen = true;
            Dialog addTilesetDialog = new Dialog("", skin);
            addTilesetDialog.setName("dialog"); addTilesetDialog.setSize(settings.dialogWidth, settings.dialogHeight); addTilesetDialog.setPosition(0, 0);
            Label tileWidth = new Label(state.textBundle.get("tile_width"), skin);
            TextField width = new TextField("", skin);
            // The stored value must be an Integer, or the cast throws ClassCastException. It is
            // used only as placeholder text, and the field itself starts empty; a stored 32 shows
            // "32" as the hint.
            String widthHint = Integer.toString(((Integer) state.mapProperties.get("tileWidth")).intValue());
            width.setMessageText(widthHint);
            // Each field gets its own IntegerInputFilter, which limits what can be typed into it.
            width.setTextFieldFilter(new IntegerInputFilter());
            Label tileHeight = new Label(state.textBundle.get("tile_height"), skin);
            TextField height = new TextField("", skin);
            String heightHint = Integer.toString(((Integer) state.mapProperties.get("tileHeight")).intValue());
            height.setMessageText(heightHint);
            height.setTextFieldFilter(new IntegerInputFilter());
            TextButton apply = new TextButton(state.textBundle.get("button_apply"), skin);
            // Apply gets the new form and both text fields, not the dialog that was just closed.
            apply.addListener(new MenuActionClickListener(editor, addTilesetDialog, width, height, 3));
            TextButton cancel = new TextButton(state.textBundle.get("button_cancel"), skin);
            cancel.addListener(new DialogActionListener(addTilesetDialog, 14));
            TextButton pick = new TextButton(state.textBundle.get("browse"), skin);
            pick.addListener(new MirrorModeListener(4));
            Label titleLabel = new Label(state.textBundle.get("add_tileset"), skin);
            Table titleTable = new Table();
            titleTable.add(titleLabel).center();
            Label choose = new Label(state.textBundle.get("image"), skin);
            Table select = new Table();
            select.add(choose).left();
            select.add(label).left().spaceRight(10 * MapDialogs.uiScale);
            select.row().spaceTop(10 * MapDialogs.uiScale);
            select.add(tileWidth).left();
            select.add(width);
            select.row().spaceTop(10 * MapDialogs.uiScale);
            select.add(tileHeight).left();
            select.add(height);
            Table buttons = new Table();
            buttons.clear();
            // Worked example: with uiScale 1, the three buttons are at least 150 wide and 32
            // apart, the form rows are 10 apart, and the title, form and button blocks are 50
            // apart.
            buttons.add(apply).spaceRight(32.0f * MapDialogs.uiScale).minWidth(150.0f * MapDialogs.uiScale);
            buttons.add(pick).spaceRight(32.0f * MapDialogs.uiScale).minWidth(150.0f * MapDialogs.uiScale);
            buttons.add(cancel).minWidth(150.0f * MapDialogs.uiScale);
            Table wrap = addTilesetDialog.getContentTable();
            wrap.center().top();
            wrap.add(titleTable);
            wrap.row().spaceTop(50 * MapDialogs.uiScale);
            wrap.add(select);
            wrap.row().spaceTop(50 * MapDialogs.uiScale);
            wrap.add(buttons);
            // The dialog is held inside the stage bounds and, being modal, keeps input from
            // reaching actors behind it while shown.
            addTilesetDialog.setKeepWithinStage(true);
            addTilesetDialog.setModal(true);
            shownDialog = addTilesetDialog;
        } else {
            MainActivity host = (MainActivity) state.host.activity;
            String message = state.textBundle.get("missing_tile_size");
            host.showStatus(message, false, true);
        }
        if (shownDialog != null) {
            stage.addActor(shownDialog);
        }
    }

    public TileSizeClickListener(MapDialogs editor, Dialog dialog, List.ListStyle style, Skin skin, Label label, Stage stage) {
        this.editor = editor;
        this.dialog = dialog;
        this.style = style;
        this.skin = skin;
        this.label = label;
        this.stage = stage;
    }
}
