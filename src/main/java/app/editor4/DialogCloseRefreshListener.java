/*
 * Closes a dialog and then reopens the tile selection dialog for the same name. On the way it
 * clears animationOpen, resets the given list style to white, and refreshes the editor and clears
 * its tiles.
 */
package app.editor4;

import app.bytes.AppSettings;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class DialogCloseRefreshListener extends ClickListener {

    public final MapDialogs editor;
    public final Dialog dialog;
    public final List.ListStyle listStyle;
    public final String name;
    public final Stage stage;
    public final Skin skin;

    public DialogCloseRefreshListener(MapDialogs editor, Dialog dialog, List.ListStyle listStyle, String name,
                                      Stage stage, Skin skin) {
        this.editor = editor;
        this.dialog = dialog;
        this.listStyle = listStyle;
        this.name = name;
        this.stage = stage;
        this.skin = skin;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        dialog.hide();
        dialog.clear();
        dialog.remove();
        AppSettings.instance.animationOpen = false;
        // set copies white into the style's existing Color objects, so every list using this
        // ListStyle turns white too.
        listStyle.fontColorSelected.set(Color.WHITE);
        listStyle.fontColorUnselected.set(Color.WHITE);
        // The editor is refreshed and its tiles cleared before the tile select dialog is built.
        // The dialog is shown for the stored name, with null as its third argument.
        MapDialogs.refreshEditor(editor);
        MapDialogs.clearTiles(editor);
        MapDialogs.showTileSelectDialogWithList
                (editor,name,null,stage,skin);
    }
}
