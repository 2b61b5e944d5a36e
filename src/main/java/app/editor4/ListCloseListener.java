/*
 * On click, closes the list dialog, resets the list style's font colors to white and reopens the
 * tileset dialog through MapDialogs.showTilesetDialog.
 */
package app.editor4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class ListCloseListener extends ClickListener {

    public final MapDialogs owner;
    public final Dialog dialog;
    public final List.ListStyle listStyle;
    public final com.badlogic.gdx.scenes.scene2d.Stage stage;
    public final Skin skin;

    public ListCloseListener(MapDialogs owner, Stage stage, final Dialog dialog,
            final List.ListStyle listStyle, Skin skin) {
        this.owner = owner;
        this.dialog = dialog;
        this.listStyle = listStyle;
        this.stage = stage;
        this.skin = skin;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        // hide starts the closing, while clear and remove strip the dialog's children and detach
        // it from the stage at once.
        dialog.hide();
        dialog.clear();
        dialog.remove();
        // Color.set writes into the style's existing Color objects, so every widget using this
        // ListStyle instance shows the change.
        listStyle.fontColorSelected.set(Color.WHITE);
        listStyle.fontColorUnselected.set(Color.WHITE);
        MapDialogs.showTilesetDialog(owner, stage, skin);
    }
}
