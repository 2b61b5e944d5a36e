package app.editor4;

import app.bytes.AppSettings;
import app.editor.MapState;
import app.editor3.ReplaceTilesListener;
import app.editor3.TileReplaceButtonListener;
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

    public final MapEditor editor;
    public final Dialog t1;
    public final List.ListStyle lstyle1;
    public final List<String> list5;
    public final Stage stage;
    public final Skin skin;

    public TilePairDialogOpener(MapEditor editor, Stage stage, Dialog dialog,
                                List.ListStyle s, List<String> list, Skin skin) {
        this.editor = editor;
        this.t1 = dialog;
        this.lstyle1 = s;
        this.list5 = list;
        this.stage = stage;
        this.skin = skin;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        AppSettings settings = AppSettings.get();
        if (!settings.getTilePairOpen()) {
            MapState state = MapState.get();
            if (state.getTilesetCache().getTilesetCount() < 1) {
                MainActivity host = (MainActivity) state.getHost().getResolver();
                String warning = state.get("please_add_tileset");
                host.showStatus(warning, true, true);
            } else {
                DialogUtils.hideDialog(t1);
                lstyle1.fontColorSelected.set(Color.WHITE);
                lstyle1.fontColorUnselected.set(Color.WHITE);
                MapEditor.refreshEditor(editor);
                MapEditor.clearTiles(editor);
                int width = settings.getDialogWidth();
                int height = settings.getDialogHeight();
                String selected = list5.getSelected();
                TileReplaceDialogState dialogState = new TileReplaceDialogState();
                Dialog dialog = new Dialog("", skin);
                dialogState.setDialog(dialog);
                dialogState.dialog().setBounds(0, 0, width, height);
                dialogState.dialog().setName("dialog");
                dialogState.setSourceLabel(new Label(DialogUtils.joinText
                        (selected, " - ")
                        .append(state.get("replace_tile")).toString(), skin));
                dialogState.setTargetLabel(new Label(state.get("first_tile_id"), skin));
                dialogState.setCountLabel(new Label(state.get("second_tile_id"), skin));
                dialogState.setStatusLabel(new Label("   ", skin));
                dialogState.setInfoLabel(new Label("   ", skin));
                dialogState.setApplyButton(new TextButton(state.get("button_select_tile"), skin));
                dialogState.setCancelButton(new TextButton(state.get("button_select_tile"), skin));
                dialogState.setTileSelectButton(new TextButton(state.get("button_apply"), skin));
                dialogState.setTileReplaceButton(new TextButton(state.get("button_cancel"), skin));
                dialogState.applyButton().addListener(new TileReplaceButtonListener(dialogState, 1));
                dialogState.cancelButton().addListener(new TileReplaceButtonListener(dialogState, 2));
                dialogState.tileSelectButton().addListener(new ReplaceTilesListener(dialogState));
                dialogState.tileReplaceButton().addListener(new TileReplaceButtonListener(dialogState, 0));
                settings.setTileDialogOpen(true);
                settings.setTilePicking(false);
                Table content = dialogState.dialog().getContentTable();
                Table replaceRow = new Table();
                Table targetRow = new Table();
                Table actionsRow = new Table();
                replaceRow.add(dialogState.sourceLabel());
                targetRow.add(dialogState.targetLabel()).right();
                targetRow.add(dialogState.statusLabel()).spaceLeft
                        (15f * settings.getUiScale()).spaceRight(15f * settings.getUiScale());
                targetRow.add(dialogState.applyButton()).minWidth(200f * settings.getUiScale());
                targetRow.row().spaceTop(5f * settings.getUiScale());
                targetRow.add(dialogState.countLabel()).right();
                targetRow.add(dialogState.infoLabel()).spaceLeft
                        (15f * settings.getUiScale()).spaceRight(15f * settings.getUiScale());
                targetRow.add(dialogState.cancelButton()).minWidth(200f * settings.getUiScale());
                actionsRow.add(dialogState.tileSelectButton()).minWidth(200f * settings.getUiScale
                        ()).spaceRight(10f * settings.getUiScale());
                actionsRow.add(dialogState.tileReplaceButton()).minWidth(200f * settings.getUiScale
                        ()).spaceLeft(10f * settings.getUiScale());
                content.add(replaceRow);
                content.row().spaceTop(50f);
                content.add(targetRow);
                content.row().spaceTop(50f);
                content.add(actionsRow);
                stage.addActor(dialogState.dialog());
                settings.setDialogBusy(false);
            }
        } else {
            MapState state = MapState.get();
            MainActivity host = (MainActivity) state.getHost().getResolver();
            host.openTutorialVideo(34);
        }
    }
}
