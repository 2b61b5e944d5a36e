/*
 * Copies the frames and durations of one animated tile set into the owner's shared clipboard
 * collections when clicked, so FrameApplyListener can later paste them onto another set. The click
 * first empties copiedFrames. It then looks up the selected set with findSelectedFrame and checks
 * it against key with matchesTileset. If either step fails it returns, leaving copiedFrames empty
 * and copiedDurations as they were.
 */
package app.editor4;

import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectMap;
import app.effects.AnimatedTileSet;

public final class CopyFramesListener extends ClickListener {

    public final String key;
    public final MapDialogs owner;
    public final List list;

    public CopyFramesListener(MapDialogs owner, String key, List list) {
        this.owner = owner;
        this.key = key;
        this.list = list;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {

        final MapDialogs owner = this.owner;

        // clean duplicates, prepare
        owner.copiedFrames.clear();

        // find tileSet where we based our original search on, keep values locally
        final AnimatedTileSet cachedSet = MapDialogs.findSelectedFrame(owner, key, list);
        if (cachedSet == null) {
            return;
        }

        if (!MapDialogs.matchesTileset(cachedSet, key)) {
            return;
        }

        for (ObjectMap.Entry<StaticTiledMapTile, Integer> entry : cachedSet.tiles) {
            // ensure we don't end up with duplicate frames
            if (!owner.copiedFrames.containsKey(entry.key) || !owner.copiedFrames.containsValue(entry.value, true)) {
                owner.copiedFrames.put(entry.key, entry.value);
            }
        }

        // Durations are replaced after the frames and copied in order, because FrameApplyListener
        // reads a duration by the frame's index in copiedFrames and so treats the two as parallel
        // lists.
        owner.copiedDurations.clear();

        for (int i : cachedSet.durations.toArray()) {
            owner.copiedDurations.add(i);
        }

    }

}
