/*
 * Closes a chooser dialog on click and opens the next dialog, picked by mode. Mode 0 treats value
 * as a tileset key String and opens the animation dialog for it. Any other mode treats value as a
 * List, stores its selected index in owner.selectedIndex and opens the tile custom properties
 * dialog. The cast of value depends on mode, so the caller must pass a matching type or the click
 * throws ClassCastException.
 */
package app.editor4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class DialogChoiceListener extends ClickListener {

    public final MapDialogs owner;
    public final Dialog dialog;
    public final Object value;
    public final Stage stage;
    public final Skin skin;
    public final int mode;

    public DialogChoiceListener(MapDialogs owner, Dialog dialog, Object value, final Stage stage, final Skin skin, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.dialog = dialog;
        this.value = value;
        this.stage = stage;
        this.skin = skin;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        switch (mode) {
            case 0:
                Gdx.input.setOnscreenKeyboardVisible(false);
                // hide, clear and remove take the dialog and its children off the stage before the
                // next dialog is built.
                dialog.hide();
                dialog.clear();
                dialog.remove();
                final Stage stage = this.stage;
                final Skin skin = this.skin;
                MapDialogs.showAnimationDialog(owner, (String) value, stage, skin);
                break;
            default:
                dialog.hide();
                dialog.clear();
                dialog.remove();
                // getSelectedIndex gives -1 when nothing is selected; the index is stored before
                // showTileCustomProperties runs, so it is already in place while that dialog is
                // built.
                owner.selectedIndex = ((List) value).getSelectedIndex();
                MapDialogs.showTileCustomProperties(owner, this.stage, this.skin);
                break;
        }

    }

}
