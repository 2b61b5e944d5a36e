/*
 * Applies the edits from the tileset properties dialog when its OK button is clicked. It closes
 * the dialog, then looks up the fields of the properties table by name: a new name re-keys every
 * per-tileset map in TilesetCache and in the palette, and tile size, columns, tile count, key
 * color, spacing and margin are stored under the resulting name. A changed size, column count or
 * tile count re-splits the tileset textures into regions, and spacing or margin calls
 * buildTextures; any of these makes the palette reattach to the cache, reload and clear its
 * overlays. Without a field named "tfn" only the closing and color resets happen.
 */
package app.editor4;

import app.bytes.AppSettings;
import app.bytes.MapUtil;
import app.bytes.SyncLock;
import app.editor.MapState;
import app.editor.TilesetCache;
import app.input.TilesetPalette;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;

public final class RenameConfirmListener extends ClickListener {

    public final MapDialogs owner;
    public final Dialog dialog;
    public final List.ListStyle style;
    public final Table table;
    public final List list;

    public RenameConfirmListener(MapDialogs owner, final Dialog dialog, final List.ListStyle style,
            Table table, List list) {
        this.owner = owner;
        this.dialog = dialog;
        this.style = style;
        this.table = table;
        this.list = list;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        // Closing happens first and unconditionally, even when no name field is found below.
        dialog.hide();
        dialog.clear();
        dialog.remove();
        final AppSettings settings = AppSettings.instance;
        settings.tilesetPropertiesOpen = false;
        // Writes white into the shared style's existing Color objects, the same reset
        // ListCloseListener does.
        style.fontColorUnselected.set(Color.WHITE);
        style.fontColorSelected.set(Color.WHITE);
        final SnapshotArray<Actor> dialogRows = table.getChildren();
        // Each field below is found by name in this snapshot, which is released by end at the very
        // bottom.
        final Actor[] rowArray = dialogRows.begin();
        final Actor nameActor = MapDialogs.findActorByName(owner, rowArray, "tfn");

        if (nameActor != null) {
            final TextField nameField = (TextField)nameActor;
            // An empty name field means keep the current name: newName falls back to the list
            // selection, so the re-keying below is skipped.
            final String newName = nameField.getText().equals("") ? (String)list.getSelected() : nameField.getText();
            final String oldName = (String)list.getSelected();

            // Re-keying runs only when the name actually changes.
            if (!oldName.equals(newName) && !newName.equals("")) {
                final MapState state = MapState.instance;
                final TilesetCache tilesetCache = state.tilesets;

                // Every per-tileset map moves its entry from the old key to the new one so the
                // tileset's data stays reachable under the new name.
                TilesetCache.renameKey(tilesetCache.textures, oldName, newName);
                TilesetCache.renameKey(tilesetCache.pixmaps, oldName, newName);
                TilesetCache.renameKey(tilesetCache.maskPixmaps, oldName, newName);
                TilesetCache.renameKey(tilesetCache.maskTextures, oldName, newName);
                TilesetCache.renameKey(tilesetCache.regions, oldName, newName);
                TilesetCache.renameKey(tilesetCache.maskRegions, oldName, newName);
                TilesetCache.renameKey(tilesetCache.columns, oldName, newName);
                TilesetCache.renameKey(tilesetCache.firstIdCache, oldName, newName);
                TilesetCache.renameKey(tilesetCache.tileCounts, oldName, newName);
                TilesetCache.renameKey(tilesetCache.tileWidths, oldName, newName);
                TilesetCache.renameKey(tilesetCache.tileHeights, oldName, newName);
                TilesetCache.renameKey(tilesetCache.imageWidths, oldName, newName);
                TilesetCache.renameKey(tilesetCache.imageHeights, oldName, newName);
                TilesetCache.renameKey(tilesetCache.sourceNames, oldName, newName);
                TilesetCache.renameKey(tilesetCache.margins, oldName, newName);
                TilesetCache.renameKey(tilesetCache.spacings, oldName, newName);
                TilesetCache.renameKey(tilesetCache.transColors, oldName, newName);
                TilesetCache.renameKey(tilesetCache.tsxFileNames, oldName, newName);
                TilesetCache.renameKey(tilesetCache.externalTsx, oldName, newName);
                TilesetCache.renameKey(tilesetCache.properties, oldName, newName);
                TilesetCache.renameKey(tilesetCache.tileProperties, oldName, newName);
                TilesetCache.renameKey(tilesetCache.tsxSources, oldName, newName);
                TilesetCache.renameKey(tilesetCache.tsxUris, oldName, newName);
                TilesetCache.renameKey(tilesetCache.imageSources, oldName, newName);
                TilesetCache.renameKey(tilesetCache.pendingTsx, oldName, newName);

                // imageFileNames is the one map re-keyed only when it already holds the old name.
                if (tilesetCache.imageFileNames.containsKey(oldName)) {
                    TilesetCache.renameKey(tilesetCache.imageFileNames, oldName, newName);
                }

                final TilesetPalette tilesetPalette = state.palette;

                // All palette changes are made while holding SyncLock.lock.
                synchronized (SyncLock.lock) {
                    if (tilesetPalette.regionTiles.indexOfKey(oldName) != -1) {
                        // setKey swaps the key at its current index, so the entry keeps its
                        // position and thus its order among the palette's tilesets.
                        tilesetPalette.regionTiles.setKey(tilesetPalette.regionTiles.indexOfKey(oldName), newName);
                    }

                    if (tilesetPalette.altRegionTiles.indexOfKey(oldName) != -1) {
                        tilesetPalette.altRegionTiles.setKey(tilesetPalette.altRegionTiles.indexOfKey(oldName), newName);
                    }

                    if (tilesetPalette.overlayTiles.indexOfKey(oldName) != -1) {
                        tilesetPalette.overlayTiles.setKey(tilesetPalette.overlayTiles.indexOfKey(oldName), newName);
                    }

                    TilesetCache.renameKey(tilesetPalette.animationsByTileset, oldName, newName);
                    // The renamed tileset becomes the selected one, whatever was selected before.
                    tilesetPalette.selectedTileset = newName;

                    // Only the first button named oldName is relabelled and renamed; the loop
                    // stops there.
                    for (final Button child : tilesetPalette.tilesetButtons.getButtons()) {
                        final TextButton textButton = (TextButton)child;
                        if (textButton.getName().equals(oldName)) {
                            textButton.setText(newName);
                            textButton.setName(newName);
                            break;
                        }
                    }
                }
            }

            // From here on newName is the key for every lookup; when no rename took place it
            // equals oldName.
            final MapState state = MapState.instance;
            // Stored values are the baseline; a field that differs replaces it and clears
            // tilesetStatus.
            int originTileWidth = state.tilesets.getTileWidth(newName);
            int originTileHeight = state.tilesets.getTileHeight(newName);
            boolean tilesetStatus = true;
            final TextField tileWidthField = (TextField)MapDialogs.findActorByName(owner, rowArray, "tftw");
            int tileWidth = 0;
            String textCheck = tileWidthField.getText();

            // Only text that MapUtil.classifyValue rates 0 is parsed; any other text leaves the
            // stored width as it is.
            if (MapUtil.classifyValue(textCheck) == 0) {
                tileWidth = Integer.parseInt(textCheck);

                if (originTileWidth != tileWidth) {
                    originTileWidth = tileWidth;
                    tilesetStatus = false;
                }

                // Stored even when unchanged: with 32 stored, a field of "16" gives tileWidth 16
                // and tilesetStatus false, while "32" stores 32 again and causes no re-split.
                state.tilesets.tileWidths.put(newName, tileWidth);
            }

            final TextField tileHeightField = (TextField)MapDialogs.findActorByName(owner, rowArray, "tfth");
            int tileHeight = 0;
            textCheck = tileHeightField.getText();

            if (MapUtil.classifyValue(textCheck) == 0) {
                tileHeight = Integer.parseInt(textCheck);

                if (originTileHeight != tileHeight) {
                    originTileHeight = tileHeight;
                    tilesetStatus = false;
                }

                state.tilesets.tileHeights.put(newName, tileHeight);
            }

            // A new tile width or height re-splits both the image texture and the mask texture
            // under newName.
            if (!tilesetStatus) {
                final TilesetCache tilesetCache = state.tilesets;
                final Texture textureCache = tilesetCache.textures.get(newName);
                final Array<TextureRegion> regionCache = tilesetCache.splitRegions(newName, textureCache);
                final Texture maskCache = tilesetCache.maskTextures.get(newName);
                final Array<TextureRegion> maskRegions = tilesetCache.splitRegions(newName, maskCache);

                // Cached regions are swapped only when both splits return non-null; otherwise the
                // old regions stay, though width and height were already stored above.
                if (regionCache != null && maskRegions != null) {
                    tilesetCache.regions.removeKey(newName);
                    tilesetCache.maskRegions.removeKey(newName);
                    tilesetCache.tileWidths.put(newName, originTileWidth);
                    tilesetCache.tileHeights.put(newName, originTileHeight);
                    tilesetCache.regions.put(newName, regionCache);
                    tilesetCache.maskRegions.put(newName, maskRegions);
                }
            }

            final TextField keyColorField = (TextField)MapDialogs.findActorByName(owner, rowArray, "tfkc");
            textCheck = keyColorField.getText();
            // The key color is stored as the typed text, not parsed.
            if (MapUtil.classifyValue(textCheck) == 0) {
                state.tilesets.transColors.put(newName, textCheck);
            }

            // Unlike width and height, columns and count reach the cache only when one of them
            // differs from its stored value.
            boolean countStatus = true;
            int tileColumns = state.tilesets.getColumns(newName);
            final TextField tileColumnsField = (TextField)MapDialogs.findActorByName(owner, rowArray, "tscolumn");
            textCheck = tileColumnsField.getText();

            if (MapUtil.classifyValue(textCheck) == 0) {
                final int parsedColumns = Integer.parseInt(textCheck);

                if (tileColumns != parsedColumns) {
                    tileColumns = parsedColumns;
                    countStatus = false;
                }
            }

            int tileCount = state.tilesets.getTileCount(newName);
            final TextField tileCountField = (TextField)MapDialogs.findActorByName(owner, rowArray, "tcount");
            textCheck = tileCountField.getText();

            if (MapUtil.classifyValue(textCheck) == 0) {
                final int parsedCount = Integer.parseInt(textCheck);

                // With 64 tiles stored, a field of "48" sets tileCount to 48 and countStatus
                // false, so both values are written and the regions re-split.
                if (tileCount != parsedCount) {
                    tileCount = parsedCount;
                    countStatus = false;
                }
            }

            if (!countStatus) {
                final TilesetCache tilesetCache = state.tilesets;
                // Columns and count are stored before splitRegions runs.
                tilesetCache.columns.put(newName, tileColumns);
                tilesetCache.tileCounts.put(newName, tileCount);
                final Texture textureCache = tilesetCache.textures.get(newName);
                final Array<TextureRegion> regionCache = tilesetCache.splitRegions(newName, textureCache);
                final Texture maskCache = tilesetCache.maskTextures.get(newName);
                final Array<TextureRegion> maskRegions = tilesetCache.splitRegions(newName, maskCache);

                if (regionCache != null && maskRegions != null) {
                    tilesetCache.regions.removeKey(newName);
                    tilesetCache.maskRegions.removeKey(newName);
                    tilesetCache.regions.put(newName, regionCache);
                    tilesetCache.maskRegions.put(newName, maskRegions);
                }
            }

            final TextField spacingField = (TextField)MapDialogs.findActorByName(owner, rowArray, "tfts");
            // The flag is set whenever spacing or margin text is valid, even if unchanged, so a
            // valid value in either field always leads to buildTextures.
            boolean tsSpacingStatus = false;
            textCheck = spacingField.getText();

            if (MapUtil.classifyValue(textCheck) == 0) {
                state.tilesets.spacings.put(newName, Integer.parseInt(textCheck));
                tsSpacingStatus = true;
            }

            final TextField marginField = (TextField)MapDialogs.findActorByName(owner, rowArray, "tftm");
            textCheck = marginField.getText();

            if (MapUtil.classifyValue(textCheck) == 0) {
                state.tilesets.margins.put(newName, Integer.parseInt(textCheck));
                tsSpacingStatus = true;
            }

            if (tsSpacingStatus) {
                final TilesetCache tilesetCache = state.tilesets;
                tilesetCache.buildTextures(newName);
            }

            // A change of size, columns or count, or any valid spacing or margin, makes the
            // palette reattach to the tileset cache and reload, then clears the overlay of every
            // tileset button; a rename or key color alone does not.
            if (tsSpacingStatus || !countStatus || !tilesetStatus) {
                state.palette.attachMap(state.tilesets);
                state.palette.reload();
                final TilesetPalette tilesetPalette = state.palette;
                final Array<String> tilesetList = tilesetPalette.getButtonNames();

                // getButtonNames may return null, in which case no overlay is cleared.
                if (tilesetList != null) {
                    for (final String key : tilesetList) {
                        tilesetPalette.clearOverlay(key);
                    }
                }
            }
        }
        // Releases the snapshot taken by begin whether or not the name field was found.
        dialogRows.end();
    }
}
