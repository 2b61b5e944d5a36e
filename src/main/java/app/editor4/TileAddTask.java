package app.editor4;

import app.bytes.AppSettings;
import app.editor.MapState;
import app.editor.TilesetCache;
import app.editor2.MapEditorScreen;
import app.effects.AnimatedTileSet;
import app.input.TilesetPalette;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.cysato.app.android.MainActivity;

/**
 * Polls the tileset palette every 5 ms for a tile the user picks, then adds it as a frame to the
 * animation selected in animationList, or creates a new animation from it, and reopens the
 * animation dialog. It reads the palette selection under the palette's lock and shares AppSettings
 * flags with the UI. Erase mode triggers a reset and a warning, and once tilesetLoading is false
 * with no tile picked, the wait ends. The loop also stops after editor.timeoutMillis; each exit
 * clears tilesetLoading, deactivates the palette and re-enables its selection.
 */
public final class TileAddTask implements Runnable {

    public final MapDialogs editor;
    public final TilesetPalette palette;
    public final List<String> animationList;
    public final String tileSource;
    public final Stage stage;
    public final Skin skin;

    public TileAddTask(MapDialogs editor, TilesetPalette palette, List<String> animationList, String tileSource,
                       Stage stage, Skin skin) {
        this.editor = editor;
        this.palette = palette;
        this.animationList = animationList;
        this.tileSource = tileSource;
        this.stage = stage;
        this.skin = skin;
    }

    @Override
    public void run() {
        // Waits for a tile picked in the palette and adds it as a frame of the selected
        // animation, or starts a new animation with it.
        long start = System.currentTimeMillis();
        while (true) {
            try {
                // An interrupt is only printed and polling goes on.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            AppSettings settings = AppSettings.instance;
            // Checked on every poll, so while erase mode stays on, the toggle reset and the
            // switch_off_animated_tile warning repeat.
            if (settings.eraseMode) {
                MapState state = MapState.instance;
                ((MapEditorScreen) state.host.screen).resetEraseToggle();
                MainActivity host = (MainActivity) state.host.activity;
                String warning = state.textBundle.get("switch_off_animated_tile");
                host.showStatus(warning, false, true);
            }

            StaticTiledMapTile tile = null;
            synchronized (palette.getLock()) {
                tile = (StaticTiledMapTile) palette.getSelectedTile();
            }
            if (tile != null) {
                // last is the global tile id. Subtracting the first id of its tileset gives the
                // local id: global 130 in a tileset whose first id is 101 gives 29.
                final int last = tile.getId();
                MapState state = MapState.instance;
                TilesetCache cached = state.tilesets;
                String parts = cached.getTilesetName(last);
                int origin = cached.getFirstId(parts);
                int tileId = last - origin;
                String objectName = null;
                if (animationList != null) {
                    String selected = animationList.getSelected();
                    // The selected row's last token is taken as the animation index.
                    if (selected != null) objectName = editor.lastToken(selected);
                }

                if (objectName != null) {
                    int index = Integer.parseInt(objectName);
                    AnimatedTileSet s = editor.findFrameByIndex(index, tileSource);
                    // When no animation matches the index, nothing is added, but the dialog is
                    // still reopened and the selection cleared below.
                    if (s != null) {
                        // containsValue with identity false compares by equals, so a local id
                        // already in the animation is refused with the cant_add_frame_tile
                        // warning.
                        if (!s.tiles.containsValue(tileId, false)) {
                            // only tiles of the animation's own tileset can be added
                            int parentId = s.firstFrameId;
                            String frameTileset = state.tilesets.getTilesetName(parentId);
                            if (parts.equals(frameTileset))
                                s.addTile(tile, tileId, 500);
                            else {
                                MainActivity host = (MainActivity) state.host.activity;
                                String warning = state.textBundle.get("cant_add_frame_tile");
                                host.showStatus(warning, false, true);
                            }

                        } else {
                            MainActivity host = (MainActivity) state.host.activity;
                            String warning = state.textBundle.get("cant_add_frame_tile");
                            host.showStatus(warning, false, true);
                        }
                    }
                } else {
                    // no animation selected: start a new one with this tile
                    AnimatedTileSet newTileSet = new AnimatedTileSet();
                    newTileSet.firstFrameId = last;
                    newTileSet.addTile(tile, tileId, 500);
                    // The new animation copies the picked tile's offsets.
                    float w = tile.getOffsetX();
                    float h = tile.getOffsetY();
                    newTileSet.offsetX = w;
                    newTileSet.offsetY = h;
                    Array<AnimatedTileSet> ats = palette.getAnimations(tileSource);
                    // The local id continues from the last animation of this tile source: if that
                    // one has localId 4, the new one gets 5; with none it starts at 0.
                    if(ats!=null && ats.size>0)
                        newTileSet.localId=ats.get(ats.size-1).localId+1;
                    else newTileSet.localId=0;
                    palette.addAnimation(newTileSet, tileSource);
                    // selectedIndex is reset to -1, the value ListConfirmListener stores when no
                    // row is selected.
                    editor.selectedIndex = -1;
                }

                // reopen the animation dialog
                editor.showAnimationDialog(editor,tileSource,stage,skin);

                // Clear selected tile
                palette.setSelectedTile(null);
                break;
            } else if(!settings.tilesetLoading)
            {
                // No tile picked and the tileset is no longer loading: the dialog is reopened
                // unchanged and the wait ends.
                editor.showAnimationDialog(editor,tileSource,stage,skin);
                break;
            }
            // On timeout the loop ends without reopening the animation dialog.
            if (System.currentTimeMillis() - start > editor.timeoutMillis) {
                break;
            }
        }
        // These resets run after every exit from the loop, whether a tile was picked, loading
        // finished or the wait timed out.
        AppSettings.instance.tilesetLoading = false;
        palette.setActive(false);
        palette.setSelectionEnabled(true);
    }
}
