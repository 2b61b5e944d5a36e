/*
 * Pastes the frames held in owner.copiedFrames, with their durations from owner.copiedDurations,
 * onto the currently selected animated tile set. It then closes the dialog and rebuilds the
 * animation dialog so the new frames show. It depends on CopyFramesListener having filled both
 * clipboard collections. If findSelectedFrame finds no set, or matchesTileset rejects it, the
 * click does nothing and the dialog stays open.
 */
package app.editor4;

import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectMap;
import app.effects.AnimatedTileSet;
import app.bytes.AppSettings;
import app.ui.DialogUtils;

public final class FrameApplyListener extends ClickListener {

    public final String key;
    public final MapDialogs owner;
    public final List list;
    public final Dialog dialog;
    public final Stage stage;
    public final Skin skin;


    public FrameApplyListener(MapDialogs owner, Stage stage, Dialog dialogToClose, List list, Skin skin, String key) {
        this.owner = owner;
        this.key = key;
        this.list = list;
        this.dialog = dialogToClose;
        this.stage = stage;
        this.skin = skin;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {

        final MapDialogs owner = this.owner;

        // find tileSet where we based our original search on, keep values locally
        final AnimatedTileSet animatedSet = MapDialogs.findSelectedFrame(owner, key, list);
        if (animatedSet == null) {
            return;
        }

        if (!MapDialogs.matchesTileset(animatedSet, key)) {
            return;
        }

        for (ObjectMap.Entry<StaticTiledMapTile, Integer> entry : owner.copiedFrames) {
            // The duration is looked up by the frame's position in copiedFrames, so the two
            // collections are read as parallel lists; e.g. the third frame takes
            // copiedDurations.get(2).
            int duration = owner.copiedDurations.get(owner.copiedFrames.indexOfKey(entry.key));
            // Frames are appended in clipboard order, and copiedFrames is not cleared, so the same
            // clipboard can be pasted again.
            animatedSet.addTile(entry.key, entry.value, duration);
        }

        DialogUtils.closeDialog(dialog);
        // The flag is cleared between closing the dialog and calling showAnimationDialog, keeping
        // it in step with the closed dialog.
        AppSettings.instance.animationOpen = false;

        // reopen the animation dialog
        MapDialogs.showAnimationDialog(owner, key, stage, skin);
    }

}
