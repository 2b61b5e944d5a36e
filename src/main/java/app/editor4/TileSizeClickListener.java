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
    public final Label label;
    public final Stage stage;

    @Override
    public void clicked(InputEvent event, float x, float y) {
        AppSettings settings = AppSettings.instance;
        boolean busy = settings.busy;
        MapState polb = MapState.instance;
        if (busy) {
            MainActivity game = (MainActivity) polb.host.activity;
            game.openTutorialVideo(6);
            return;
        }
        Dialog addTileset = dialog;

        DialogUtils.closeDialog(addTileset);
        settings.tilesetDialogOpen = false;
        style.fontColorSelected.set(Color.WHITE); style.fontColorUnselected.set(Color.WHITE);
        Dialog setTileSize = null;
        if (polb.mapProperties.containsKey("tileWidth") && polb.mapProperties.containsKey("tileHeight")) {
            settings.textOpen = true;
            Dialog setTileSize2 = new Dialog("", skin);
            setTileSize2.setName("dialog"); setTileSize2.setSize(settings.dialogWidth, settings.dialogHeight); setTileSize2.setPosition(0, 0);
            Label tileWidth = new Label(polb.textBundle.get("tile_width"), skin);
            TextField width = new TextField("", skin);
            String stringA = Integer.toString(((Integer) polb.mapProperties.get("tileWidth")).intValue());
            width.setMessageText(stringA);
            width.setTextFieldFilter(new IntegerInputFilter());
            Label tileHeight = new Label(polb.textBundle.get("tile_height"), skin);
            TextField height = new TextField("", skin);
            String stringB = Integer.toString(((Integer) polb.mapProperties.get("tileHeight")).intValue());
            height.setMessageText(stringB);
            height.setTextFieldFilter(new IntegerInputFilter());
            TextButton apply = new TextButton(polb.textBundle.get("button_apply"), skin);
            apply.addListener(new MenuActionClickListener(editor, setTileSize2, width, height, 3));
            TextButton cancel = new TextButton(polb.textBundle.get("button_cancel"), skin);
            cancel.addListener(new DialogActionListener(setTileSize2, 14));
            TextButton pick = new TextButton(polb.textBundle.get("browse"), skin);
            pick.addListener(new MirrorModeListener(4));
            Label setTileVariation = new Label(polb.textBundle.get("add_tileset"), skin);
            Table setTitles = new Table();
            setTitles.add(setTileVariation).center();
            Label choose = new Label(polb.textBundle.get("image"), skin);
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
            buttons.add(apply).spaceRight(32.0f * MapDialogs.uiScale).minWidth(150.0f * MapDialogs.uiScale);
            buttons.add(pick).spaceRight(32.0f * MapDialogs.uiScale).minWidth(150.0f * MapDialogs.uiScale);
            buttons.add(cancel).minWidth(150.0f * MapDialogs.uiScale);
            Table wrap = setTileSize2.getContentTable();
            wrap.center().top();
            wrap.add(setTitles);
            wrap.row().spaceTop(50 * MapDialogs.uiScale);
            wrap.add(select);
            wrap.row().spaceTop(50 * MapDialogs.uiScale);
            wrap.add(buttons);
            setTileSize2.setKeepWithinStage(true);
            setTileSize2.setModal(true);
            setTileSize = setTileSize2;
        } else {
            MainActivity game = (MainActivity) polb.host.activity;
            String stringC = polb.textBundle.get("missing_tile_size");
            game.showStatus(stringC, false, true);
        }
        if (setTileSize != null) {
            stage.addActor(setTileSize);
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
