/*
 * Starts an asynchronous tileset load for the given label when clicked; mode 0 passes true to
 * MapDialogs.loadTilesetAsync and every other mode passes false.
 */
package app.editor4;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class LabelToggleListener extends ClickListener {

    public final MapDialogs owner;
    public final Label actorLabel;
    public final int mode;

    public LabelToggleListener(MapDialogs owner, Label actorLabel, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.actorLabel = actorLabel;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        switch (mode) {
            case 0: {
                MapDialogs.loadTilesetAsync(owner, actorLabel, true);
                return;
            }
            // Any mode other than 0 lands here, negative values included.
            default: {
                MapDialogs.loadTilesetAsync(owner, actorLabel, false);
                return;
            }
        }
    }
}
