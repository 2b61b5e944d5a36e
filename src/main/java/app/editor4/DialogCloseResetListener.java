/*
 * Acts as a close button: it tears the dialog down, resets the given list style's selected and
 * unselected font colours to white, and clears AppSettings.settingsOpen.
 */
package app.editor4;

import app.bytes.AppSettings;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class DialogCloseResetListener extends ClickListener {

    public final Dialog dialog;
    public final List.ListStyle listStyle;

    public DialogCloseResetListener(Dialog dialog, List.ListStyle listStyle) {
        this.dialog = dialog;
        this.listStyle = listStyle;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        dialog.hide();
        dialog.clear();
        dialog.remove();
        // set changes the style's existing Color objects in place rather than replacing them, so
        // any list sharing this style sees the change.
        listStyle.fontColorSelected.set(Color.WHITE);
        listStyle.fontColorUnselected.set(Color.WHITE);
        AppSettings.instance.settingsOpen = false;
    }
}
