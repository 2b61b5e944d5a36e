package app.editor4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** Menu buttons by action number; 3 is "yes" in the exit dialog: leave the app. */
public final class MenuClickListener extends ClickListener {
    public final int action;

    public MenuClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        if (action == 3) {
            Gdx.app.exit();
        }
    }
}
