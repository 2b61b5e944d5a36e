/*
 * Replaces the current dialog with an export dialog when clicked; help mode only opens a tutorial
 * video. Otherwise it closes the given dialog and builds a new dialog listing every tileset name
 * in a scroll pane under a caption. It adds an export button wired to a MapGenListener over that
 * list and a cancel button wired to a DialogActionListener. The new dialog is added to the stage,
 * and the original list style's font colours are reset to white.
 */
package app.editor4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cysato.app.android.MainActivity;
import app.bytes.AppSettings;
import app.editor.MapState;
import app.editor.TilesetCache;
import app.ui.DialogUtils;

public final class ExportDialogClickListener extends ClickListener {
    public final List.ListStyle listStyle;

    public final MapDialogs editor;

    public final Dialog dialog;

    public final Skin skin;

    public final Stage stage;

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        AppSettings settings = AppSettings.instance;
        if (settings.helpMode) {
            ((MainActivity) MapState.instance.host.activity).openTutorialVideo(29);
            return;
        }

        DialogUtils.closeDialog(dialog);
        settings.tilesetDialogOpen = false;
        TilesetCache tilesets = MapState.instance.tilesets;
        // Throws a NullPointerException here if editor is null; the returned class is unused.
        editor.getClass();
        // menuOpen is raised for the new dialog; nothing in this method clears it.
        settings.menuOpen = true;
        Dialog myDialog = new Dialog("", skin);
        myDialog.setName("dialog");
        myDialog.setSize(settings.dialogWidth, settings.dialogHeight);
        // Placed at the stage origin, with the width and height stored in settings.
        myDialog.setPosition(0, 0);
        List<String> list = new List<String>(skin);
        list.setItems(tilesets.getNames());
        Label exportLabel = new Label(MapState.instance.textBundle.get("export_tsx_file"), skin);
        ScrollPane scrollPane = new ScrollPane(list, skin);
        scrollPane.setWidth(settings.dialogWidth);

        TextButton cancelButton = new TextButton(MapState.instance.textBundle.get("button_cancel"), skin);
        cancelButton.addListener(new DialogActionListener(myDialog, 15));

        TextButton randomButton = new TextButton(MapState.instance.textBundle.get("export"), skin);
        // The export listener is handed the new dialog and the tileset list built above.
        randomButton.addListener(new MapGenListener(myDialog, list));

        Table cont = myDialog.getContentTable();
        cont.top().center();
        // Spacing and padding scale with settings.scale; for example, scale 1.5 gives 48 units
        // under the label and 60 under the buttons.
        cont.add(exportLabel).center().spaceBottom(32f * settings.scale);
        cont.row();
        cont.add(scrollPane).center().expandX().expandY();

        cont = myDialog.getButtonTable();
        cont.add(randomButton).center().padBottom(40f * settings.scale).spaceRight(50f * settings.scale);
        cont.add(cancelButton).center().padBottom(40f * settings.scale);

        stage.addActor(myDialog);

        listStyle.fontColorSelected.set(Color.WHITE);
        listStyle.fontColorUnselected.set(Color.WHITE);
    }
    public ExportDialogClickListener (MapDialogs editor, Stage stage, Dialog dialog, List.ListStyle listStyle, Skin skin) {
        this.editor = editor;
        this.dialog = dialog;
        this.skin = skin;
        this.stage = stage;
        this.listStyle = listStyle;
    }
}
