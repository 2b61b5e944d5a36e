/*
 * Resets the held list's font colors to white, closes its dialog and sets
 * AppSettings.animationOpen to false. It then reopens the tile selection dialog for the palette's
 * selected tileset, passing the same list. Both the list's current style and the separately held
 * listStyle get white selected and unselected font colors, so they match even when they are
 * different objects.
 */
package app.editor4;

import app.bytes.AppSettings;
import app.editor.MapState;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Resets list colors to white, closes the dialog and reopens the tile selection dialog.
 */
public final class ListColorResetListener extends ClickListener {

    public final MapDialogs editor;
    public final List list;
    public final Dialog dialog;
    public final List.ListStyle listStyle;
    public final Stage stage;
    public final Skin skin;

    public ListColorResetListener(MapDialogs editor, Stage stage, Dialog dialog,
    List.ListStyle listStyle, List list, Skin skin) {
        this.editor = editor;
        this.list = list;
        this.dialog = dialog;
        this.listStyle = listStyle;
        this.stage = stage;
        this.skin = skin;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        Color listColor = this.list.getStyle().fontColorSelected;
        // Color.set copies white into the existing Color object, so every widget sharing this
        // style changes as well.
        listColor.set(Color.WHITE);
        this.list.getStyle().fontColorUnselected.set(Color.WHITE);
        // Close dialog
        Dialog dialog = this.dialog;
        dialog.hide();
        dialog.clear();
        dialog.remove();
        AppSettings appSettings = AppSettings.instance;
        // The flag is cleared after the dialog is detached and before the next dialog opens.
        appSettings.animationOpen = false;

        // Reset list style colors
        List.ListStyle listStyle = this.listStyle;
        // The colors are reset again on listStyle because it can be a different object from the
        // style the list currently uses.
        listStyle.fontColorSelected.set(Color.WHITE);
        listStyle.fontColorUnselected.set(Color.WHITE);

        // Show dialog
        MapDialogs.showTileSelectDialogWithList(
            this.editor, MapState.instance.palette.selectedTileset,
            this.list, this.stage, this.skin
        );
    }
}
