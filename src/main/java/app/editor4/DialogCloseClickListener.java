/*
 * Closes a tileset dialog on click. The dialog is hidden, emptied and removed from its stage, and
 * the shared tilesetDialogOpen flag is cleared. The list style's selected and unselected font
 * colours are both reset to white.
 */
package app.editor4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.bytes.AppSettings;

public final class DialogCloseClickListener extends ClickListener {
    public final List.ListStyle listStyle;

    public final Dialog dialog;

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        Dialog d = dialog;
        d.hide();
        d.clear();
        d.remove();
        // Cleared so the shared settings no longer report the tileset dialog as open.
        AppSettings.instance.tilesetDialogOpen = false;
        listStyle.fontColorSelected.set(Color.WHITE);
        listStyle.fontColorUnselected.set(Color.WHITE);
    }
    public DialogCloseClickListener (Dialog dialog, List.ListStyle listStyle) {
        this.dialog = dialog;
        this.listStyle = listStyle;
    }
}
