/*
 * Opens the change-value dialog for a text field when the pointer enters or leaves it, with flags
 * chosen by the mode fixed at construction. Modes 1–4 react on enter with both flags true. Modes
 * 5–7 react on exit with true and false, and modes 0 and 8–13 react on exit with both false.
 */
package app.editor4;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

public final class HoverActionListener extends InputListener {
    public final int mode;

    public final MapDialogs editor;

    public final Skin skin;

    public final Stage stage;

    @Override
    public void enter (InputEvent event, float x, float y, int pointer, Actor fromActor) {
        switch (mode) {
            case 1:
            case 2:
            case 3:
            case 4:
                // The event target is cast to TextField, so this listener must sit on a text field
                // or the cast throws ClassCastException.
                MapDialogs.showChangeValueDialog(editor, (TextField) event.getTarget(), true, true, skin, stage);
                break;
            // Any other mode, such as 0 or 5 on enter, keeps the default InputListener behaviour.
            default:
                super.enter(event, x, y, pointer, fromActor);
        }
    }

    @Override
    public void exit (InputEvent event, float x, float y, int pointer, Actor toActor) {
        switch (mode) {
            case 5:
            case 6:
            case 7:
                MapDialogs.showChangeValueDialog(editor, (TextField) event.getTarget(), true, false, skin, stage);
                break;

            case 0:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                MapDialogs.showChangeValueDialog(editor, (TextField) event.getTarget(), false, false, skin, stage);
                break;
            default:
                super.exit(event, x, y, pointer, toActor);
        }
    }

    public HoverActionListener(MapDialogs editor, Skin skin, Stage stage, int mode) {
        super();
        this.mode = mode;
        this.editor = editor;
        this.skin = skin;
        this.stage = stage;
    }
}
