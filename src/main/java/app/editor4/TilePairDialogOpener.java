/*
 * Builds and shows the tile replace dialog for the tileset selected in tilesetList. In help mode a
 * click only asks the host to open a tutorial video. With no tileset loaded it shows the
 * please_add_tileset status and leaves the tileset dialog open. Otherwise it closes the tileset
 * dialog, resets the list style and the editor's tiles, and fills a fresh TileReplaceDialogState
 * with labels and buttons. It then wires the buttons to the app.editor3 listeners, lays them out
 * scaled by settings.scale, adds the dialog to the stage, raises replaceDialogOpen and clears
 * settingsOpen.
 */
package app.editor4;

import app.bytes.AppSettings;
import app.editor.MapState;
import app.editor3.ReplaceTilesListener;
import app.editor3.DialogActionListener;
import app.editor3.TileReplaceDialogState;
import app.ui.DialogUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cysato.app.android.MainActivity;

public final class TilePairDialogOpener extends ClickListener {

    public final MapDialogs editor;
    public final Dialog tilesetDialog;
    public final List.ListStyle listStyle;
    public final List<String> tilesetList;
    public final Stage stage;
    public final Skin skin;

    public TilePairDialogOpener(MapDialogs editor, Stage stage, Dialog dialog,
                                List.ListStyle listStyle, List<String> list, Skin skin) {
        this.editor = editor;
        this.tilesetDialog = dialog;
        this.listStyle = listStyle;
        this.tilesetList = list;
        this.stage = stage;
        this.skin = skin;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        AppSettings settings = AppSettings.instance;
        if (!settings.helpMode) {
            MapState state = MapState.instance;
            // A count below 1 means no tileset is loaded, so there is nothing to replace.
            if (state.tilesets.getTilesetCount() < 1) {
                MainActivity host = (MainActivity) state.host.activity;
                String warning = state.textBundle.get("please_add_tileset");
                host.showStatus(warning, true, true);
            } else {
                DialogUtils.closeDialog(tilesetDialog);
                // The colours are set in place, so every list sharing this style turns white.
                listStyle.fontColorSelected.set(Color.WHITE);
                listStyle.fontColorUnselected.set(Color.WHITE);
                MapDialogs.refreshEditor(editor);
                MapDialogs.clearTiles(editor);
                int width = settings.dialogWidth;
                int height = settings.dialogHeight;
                // The selected tileset name is used only in the dialog title.
                String selected = tilesetList.getSelected();
                // Every widget is stored in the state object, because the app.editor3 listeners
                // receive only dialogState and reach the dialog, labels and buttons through it.
                TileReplaceDialogState dialogState = new TileReplaceDialogState();
                Dialog dialog = new Dialog("", skin);
                dialogState.setDialog(dialog);
                // The dialog covers dialogWidth by dialogHeight from the stage origin.
                dialogState.dialog().setBounds(0, 0, width, height);
                dialogState.dialog().setName("dialog");
                dialogState.setTitleLabel(new Label(DialogUtils.appendTo
                        (selected, " - ")
                        .append(state.textBundle.get("replace_tile")).toString(), skin));
                dialogState.setFirstTileLabel(new Label(state.textBundle.get("first_tile_id"), skin));
                dialogState.setSecondTileLabel(new Label(state.textBundle.get("second_tile_id"), skin));
                // The id labels start as three spaces, so they take some width before any id is
                // written into them.
                dialogState.setSourceIdLabel(new Label("   ", skin));
                dialogState.setTargetIdLabel(new Label("   ", skin));
                dialogState.setSelectSourceTileButton(new TextButton(state.textBundle.get("button_select_tile"), skin));
                dialogState.setSelectTargetTileButton(new TextButton(state.textBundle.get("button_select_tile"), skin));
                dialogState.setApplyButton(new TextButton(state.textBundle.get("button_apply"), skin));
                dialogState.setCancelButton(new TextButton(state.textBundle.get("button_cancel"), skin));
                // This DialogActionListener is the app.editor3 class, which takes a
                // TileReplaceDialogState, not the listener in this package. Codes 1 and 2 go with
                // the source and target buttons, and 0 goes with cancel.
                dialogState.selectSourceTileButton().addListener(new DialogActionListener(dialogState, 1));
                dialogState.selectTargetTileButton().addListener(new DialogActionListener(dialogState, 2));
                dialogState.applyButton().addListener(new ReplaceTilesListener(dialogState));
                dialogState.cancelButton().addListener(new DialogActionListener(dialogState, 0));
                // replaceDialogOpen is raised and tilesetLoading cleared before the dialog reaches
                // the stage.
                settings.replaceDialogOpen = true;
                settings.tilesetLoading = false;
                Table content = dialogState.dialog().getContentTable();
                Table replaceRow = new Table();
                Table tileRows = new Table();
                Table actionsRow = new Table();
                replaceRow.add(dialogState.titleLabel());
                // Each tile row holds a right-aligned label, an id label padded by 15 times scale
                // on both sides, and a select button at least 200 times scale wide. At scale 2
                // that is 30 units of padding and a 400 unit button.
                tileRows.add(dialogState.firstTileLabel()).right();
                tileRows.add(dialogState.sourceIdLabel()).spaceLeft
                        (15f * settings.scale).spaceRight(15f * settings.scale);
                tileRows.add(dialogState.selectSourceTileButton()).minWidth(200f * settings.scale);
                tileRows.row().spaceTop(5f * settings.scale);
                tileRows.add(dialogState.secondTileLabel()).right();
                tileRows.add(dialogState.targetIdLabel()).spaceLeft
                        (15f * settings.scale).spaceRight(15f * settings.scale);
                tileRows.add(dialogState.selectTargetTileButton()).minWidth(200f * settings.scale);
                actionsRow.add(dialogState.applyButton()).minWidth(200f * settings.scale
                        ).spaceRight(10f * settings.scale);
                actionsRow.add(dialogState.cancelButton()).minWidth(200f * settings.scale
                        ).spaceLeft(10f * settings.scale);
                content.add(replaceRow);
                // The 50 unit gaps between sections are not multiplied by scale, unlike the sizes
                // inside the rows.
                content.row().spaceTop(50f);
                content.add(tileRows);
                content.row().spaceTop(50f);
                content.add(actionsRow);
                // The dialog becomes visible by being added to the stage directly rather than
                // through Dialog.show, so no show action runs.
                stage.addActor(dialogState.dialog());
                // settingsOpen is cleared here, as DialogCloseResetListener does for the settings
                // close button.
                settings.settingsOpen = false;
            }
        } else {
            MapState state = MapState.instance;
            MainActivity host = (MainActivity) state.host.activity;
            // In help mode the click only opens a tutorial video through the host with argument 34
            // and leaves every dialog and flag unchanged.
            host.openTutorialVideo(34);
        }
    }
}
