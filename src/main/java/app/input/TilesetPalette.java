/*
 * Shows a tile picker: the tiles of one selected tileset are laid out on a grid under the
 * palette's own zoomed camera, above a sideways-scrolling row of toggle buttons with one button
 * per tileset. attachMap wires in the tileset cache and builds the scroll pane once. reload then
 * turns the cache's normal and mask regions into positioned tiles for each tileset name and
 * rebuilds the buttons. regionTiles, altRegionTiles and overlayTiles are maps keyed by tileset
 * name: the first two hold matching tiles at the same indices and offsets, and the third holds
 * marked tiles, which render draws with their alternate region. render draws the background,
 * tiles, animation frames, marked tiles, grid lines and finally the button stage.
 */
package app.input;

import app.bytes.AppSettings;
import app.editor.MapState;
import app.editor.TilesetCache;
import app.editor2.MapEditorScreen;
import app.effects.AnimatedTileSet;
import app.text.TextUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.cysato.app.android.MainActivity;

public final class TilesetPalette {
    public final Array<String> buttonNames = new Array<>(0);
    /**
     * Monitor for removeTile, getSelectedTiles, checkButton and reload; selectTileset synchronizes
     * on the palette object instead.
     */
    public final Object lock = new Object();
    public final Texture backgroundTexture = new Texture(Gdx.files.internal("data/texture/background_tileset.png"));
    /**
     * For each tileset name, index i in regionTiles and index i in altRegionTiles come from the
     * same region index, so one list can be mapped to the other by position; overlayTiles holds
     * the marked tiles for that name.
     */
    public final ArrayMap<String, Array<StaticTiledMapTile>> regionTiles = new ArrayMap<>(0),
            altRegionTiles = new ArrayMap<>(0),
            overlayTiles = new ArrayMap<>(0);
    public final Table buttonTable = new Table();
    /**
     * The max and min counts set in the constructor keep exactly one tileset button checked.
     */
    public final ButtonGroup<TextButton> tilesetButtons;
    public final ArrayMap<String, Array<AnimatedTileSet>> animationsByTileset = new ArrayMap<>(0);
    public final OrthographicCamera camera;
    public final SpriteBatch batch;
    public final ShapeRenderer shapeRenderer;
    public final Vector3 scratchVector;
    public final Rectangle visibleBounds;
    /**
     * Set once selectTileset has sized the grid for a tileset.
     */
    public boolean initialized;
    public final Stage stage = new Stage();
    public String selectedTileset;
    public final MapTouchHandler controller = new MapTouchHandler(this);
    public Skin skin;
    public TilesetCache tilesetCache;
    public StaticTiledMapTile selectedTile;
    public ScrollPane scrollPane;
    /**
     * Guards attachMap so it runs once; clearAll resets it.
     */
    public boolean loaded;
    /**
     * Last orientation seen by render, so the scroll pane is moved only when AppSettings.landscape
     * changes.
     */
    public boolean landscape;
    public boolean modified;
    public boolean active;
    // false while a tile is being picked for a dialog: the tileset tabs stay put
    public boolean selectionEnabled = true;
    /**
     * Every marked-tile change in this class clears cacheValid and sets refreshPending.
     */
    public boolean cacheValid;
    public boolean refreshPending;
    public int tileWidth;
    public int tileHeight;
    /**
     * World-space area covered by the selected tileset: width is columns times tile width, and
     * height is whole rows times tile height.
     */
    public final Rectangle gridBounds;
    /**
     * Applied to camera.zoom each frame; values below 1 magnify the tiles.
     */
    public float zoom;

    /**
     * The camera starts centered on the screen; centerCamera later moves it to the middle of the
     * grid.
     */
    public TilesetPalette() {
        camera = new OrthographicCamera(AppSettings.instance.screenWidth, AppSettings.instance.screenHeight);
        camera.position.set(AppSettings.instance.screenWidth / 2, AppSettings.instance.screenHeight / 2, 0);
        batch = new SpriteBatch();
        shapeRenderer = new ShapeRenderer();
        tilesetButtons = new ButtonGroup<>();
        tilesetButtons.setMaxCheckCount(1);
        tilesetButtons.setMinCheckCount(1);
        scratchVector = new Vector3();
        visibleBounds = new Rectangle();
        gridBounds = new Rectangle(0, 0, 0, 0);
        active = false;
        zoom = 0.4f;
    }

    /**
     * A null tileset name drops the animation; otherwise the animation is appended to that name's
     * list, which is created on first use.
     */
    public final void addAnimation(AnimatedTileSet animation, String tilesetName) {
        if (tilesetName != null) {
            Array<AnimatedTileSet> list = animationsByTileset.get(tilesetName);
            if (list == null) {
                list = new Array<>(1);
                list.add(animation);
                animationsByTileset.put(tilesetName, list);
            } else list.add(animation);
        }
    }

    public final Object getLock() {
        return lock;
    }

    public final StaticTiledMapTile getSelectedTile() {
        return selectedTile;
    }

    public final void setSelectedTile(StaticTiledMapTile tile) {
        selectedTile = tile;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
    }

    public final void centerCamera() {
        camera.position.x = gridBounds.width / 2;
        camera.position.y = gridBounds.height / 2;
    }

    /**
     * clear(0) also shrinks the backing arrays of the two region maps. loaded is reset so
     * attachMap can run again.
     */
    public final void clearAll() {
        stage.clear();
        regionTiles.clear(0);
        altRegionTiles.clear(0);
        overlayTiles.clear();
        animationsByTileset.clear();
        loaded = false;
        if (buttonTable != null) buttonTable.clear();
        tilesetButtons.clear();
    }

    /**
     * The list is only emptied, not removed from overlayTiles; a missing name still sets the
     * flags.
     */
    public final void clearOverlay(String tilesetName) {
        Array<StaticTiledMapTile> list = overlayTiles.get(tilesetName);
        if (list != null) list.clear();
        cacheValid = false;
        refreshPending = true;
    }

    /**
     * shrink only trims capacity. The result is the count of marked tiles in the selected tileset,
     * or 0 when it has no list.
     */
    public final int getOverlayCount() {
        Array<StaticTiledMapTile> list = overlayTiles.get(selectedTileset);
        if (list != null) {
            list.shrink();
            return list.size;
        }
        return 0;
    }

    /**
     * Buttons are added in the cache's name order, and the last one ends checked and selected, so
     * the grid is sized for that tileset.
     */
    public final void rebuildButtons() {
        Table buttonTable = this.buttonTable;
        buttonTable.clear();
        ButtonGroup<TextButton> buttons = tilesetButtons;
        buttons.clear();
        String lastName = null;
        for (String tilesetName : tilesetCache.getNames()) {
            TextButton button = new TextButton(tilesetName, skin.get("toggle", TextButton.TextButtonStyle.class));
            buttonTable.add(button).spaceRight(AppSettings.instance.scale * 5);
            button.setName(tilesetName);
            button.setHeight(AppSettings.instance.scale * 32);
            buttons.add(button);
            lastName = tilesetName;
        }
        if (lastName != null) {
            buttons.setChecked(lastName);
            Rectangle gridBounds = this.gridBounds;
            tileWidth = MapState.instance.tilesets.getTileWidth(lastName);
            gridBounds.width = MapState.instance.tilesets.getColumns(lastName) * tileWidth;
            tileHeight = MapState.instance.tilesets.getTileHeight(lastName);
            int tileCount = MapState.instance.tilesets.getTileCount(lastName);
            // Integer division keeps whole rows only: 70 tiles in 8 columns give 8 rows, so with
            // 16-pixel tiles the height is 128.
            gridBounds.height = (tileCount / MapState.instance.tilesets.getColumns(lastName)) * tileHeight;
            selectedTileset = lastName;
        }
        // Each button gets an ActionClickListener with code 0 once the whole group is built.
        for (TextButton button : buttons.getButtons()) {
            button.addListener(new ActionClickListener(0, this));
        }
    }

    /**
     * For every tileset name in regions, altRegions must hold a list under the same name with at
     * least as many regions. Nothing is built when there are no regions or when textures are
     * disabled.
     */
    public final void buildTiles(ArrayMap<String, Array<TextureRegion>> regions, ArrayMap<String, Array<TextureRegion>> altRegions) {
        regions.shrink();
        int tilesetCount = regions.size;
        if (tilesetCount > 0) {
            if (AppSettings.instance.texturesEnabled) {
                for (int i = 0; i < tilesetCount; i++) {
                    String tilesetName = regions.getKeyAt(i);
                    if (tilesetName != null) {
                        Array<TextureRegion> normalRegions = regions.get(tilesetName),
                                maskRegions = altRegions.get(tilesetName);
                        normalRegions.shrink();
                        maskRegions.shrink();
                        int textureWidth = tilesetCache.getTextureWidth(tilesetName);
                        int textureHeight = tilesetCache.getTextureHeight(tilesetName);
                        // A zero-sized texture aborts the whole build with an exception.
                        if (textureWidth == 0 || textureHeight == 0) {
                            throw new GdxRuntimeException("Dimension of tileset texture is 0.");
                        }
                        // Fresh lists replace any earlier ones for this name, including its marked
                        // tiles in overlayTiles.
                        Array<StaticTiledMapTile> normalTiles = new Array<>(0);
                        regionTiles.put(tilesetName, normalTiles);
                        Array<StaticTiledMapTile> maskTiles = new Array<>(0);
                        altRegionTiles.put(tilesetName, maskTiles);
                        Array<StaticTiledMapTile> overlayList = new Array<>(0);
                        overlayTiles.put(tilesetName, overlayList);
                        int tileId = 0;
                        int columns = tilesetCache.getColumns(tilesetName);
                        // A partial last row is dropped, as in rebuildButtons.
                        int rows = tilesetCache.getTileCount(tilesetName) / columns;
                        int tileW = tilesetCache.getTileWidth(tilesetName);
                        int tileH = tilesetCache.getTileHeight(tilesetName);
                        int yOffset = tileH * rows;
                        for (int row = 0; row < rows; row++) {
                            for (int col = 0; col < columns; col++) {
                                TextureRegion regionA = normalRegions.get(tileId);
                                TextureRegion regionB = maskRegions.get(tileId);
                                float offsetX = col * tileW + gridBounds.x;
                                // Row 0 is placed at the top: with 4 rows of 16 pixels and
                                // gridBounds.y at 0, row 0 gets y 48 and row 3 gets y 0.
                                float offsetY = gridBounds.y + yOffset - tileH - row * tileH;
                                StaticTiledMapTile normalTile = new StaticTiledMapTile(regionA);
                                normalTile.setOffsetX(offsetX);
                                normalTile.setOffsetY(offsetY);
                                normalTile.setId(tileId);
                                normalTiles.add(normalTile);
                                // The mask tile shares the offset and id of the normal tile;
                                // findAltRegion relies on this matching index.
                                StaticTiledMapTile maskTile = new StaticTiledMapTile(regionB);
                                maskTile.setOffsetX(offsetX);
                                maskTile.setOffsetY(offsetY);
                                maskTile.setId(tileId);
                                maskTiles.add(maskTile);
                                tileId++;
                            }
                        }
                    } else {
                        // Reached when the key at index i is null.
                        throw new GdxRuntimeException(TextUtil.indexMessage(i, "No tile set region with index: "));
                    }
                }
            }
        }
    }

    /**
     * Removes by identity, not equals, then flags the palette for refresh.
     */
    public final void removeTile(Array<StaticTiledMapTile> list, StaticTiledMapTile tile) {
        synchronized (lock) {
            list.removeValue(tile, true);
            list.shrink();
            refreshPending = true;
            cacheValid = false;
        }
    }

    public final Array<AnimatedTileSet> getAnimations(String tilesetName) {
        return animationsByTileset.get(tilesetName);
    }

    public final Array<StaticTiledMapTile> getSelectedTiles() {
        synchronized (lock) {
            // This is the live list from overlayTiles, not a copy, so a caller's changes appear in
            // the next render.
            Array<StaticTiledMapTile> result = overlayTiles.get(selectedTileset);
            return result;
        }
    }

    public final Array<String> getButtonNames() {
        // The same buttonNames array is refilled and returned on every call, so an earlier result
        // changes with the next call.
        Array<TextButton> buttons = tilesetButtons.getButtons();
        Array<String> result = buttonNames;
        if (buttons != null) {
            result.clear();
            for (final TextButton button : buttons) result.add(button.getName());
        }
        result.shrink();
        return result;
    }

    public final int getGlobalTileId(int id) {
        // Adds the selected tileset's first global id: a first id of 1 and local id 5 give 6, and
        // a first id of -1 is returned as -1.
        int firstId = tilesetCache.getFirstId(selectedTileset);
        if (firstId == -1) return -1;
        else return firstId + id;
    }

    /**
     * Finds the tile drawn with the given region and returns the region of the
     * tile at the same index in the alternate tile set.
     */
    public final TextureRegion findAltRegion(TextureRegion textureRegion) {
        // Regions are compared by reference, and the first tileset holding the region wins, giving
        // its list and the index within that list.
        ArrayMap<String, Array<StaticTiledMapTile>> tiles = regionTiles;
        Object values = tiles.values().toArray();
        Array<StaticTiledMapTile> tileset = null;
        int tileID = -1;
        search:
        for (int i = 0, n = ((Array) values).size; i < n; i++) {
            //noinspection unchecked
            Array<StaticTiledMapTile> entries = (Array<StaticTiledMapTile>) ((Array) values).get(i);
            for (int j = 0, k = entries.size; j < k; j++) {
                if (entries.get(j).getTextureRegion() == textureRegion) {
                    tileset = entries;
                    tileID = j;
                    break search;
                }
            }
        }
        if (tileset != null) {
            // The matched list's name is found by running the same search over the keys, since the
            // value scan does not keep the key.
            Object keys = tiles.keys().toArray();
            String key = null;
            for (int i = 0, n = ((Array) keys).size; i < n; i++) {
                key = (String) ((Array) keys).get(i);
                Array<StaticTiledMapTile> entries = tiles.get(key);
                boolean found = false;
                for (int j = 0, k = entries.size; j < k; j++) {
                    if (entries.get(j).getTextureRegion() == textureRegion) {
                        found = true;
                        break;
                    }
                }
                if (found) break;
            }
            // The alternate tile at the same index supplies the region; when no tileset holds the
            // region, null is returned below.
            return altRegionTiles.get(key).get(tileID).getTextureRegion();
        }
        return null;
    }

    public final void attachMap(TilesetCache cache) {
        // Only the first call after construction or clearAll does anything.
        if (loaded) return;
        loaded = true;
        tilesetCache = cache;
        MapEditorScreen screen = (MapEditorScreen) MapState.instance.host.screen;
        skin = screen.skin;
        scrollPane = new ScrollPane(buttonTable, skin);
        // Vertical scrolling is disabled, so the button row scrolls only sideways, with its
        // scrollbars hidden.
        scrollPane.setScrollingDisabled(false, true);
        scrollPane.setScrollBarTouch(false);
        scrollPane.setScrollbarsVisible(false);
        // The pane spans the screen width less the right handle and 100 scaled units, centered: a
        // width of 1080, a handle of 80 and scale 2 give a pane 800 wide at x 140.
        float scrollWidth = (AppSettings.instance.screenWidth - screen.rightHandleBounds.width) -
                100.0f * AppSettings.instance.scale;
        float scrollHeight = 60.0f * AppSettings.instance.scale;
        // The pane sits at the top of the screen, 60 scaled units tall.
        float scrollY = AppSettings.instance.screenHeight - scrollHeight;
        float scrollX = (AppSettings.instance.screenWidth / 2) - scrollWidth / 2;
        scrollPane.setBounds(scrollX, scrollY, scrollWidth, scrollHeight);
        stage.addActor(scrollPane);
        // visibleBounds keeps a copy of the pane's bounds; render moves its y along with the pane.
        visibleBounds.set(scrollX, scrollY, scrollWidth, scrollHeight);
    }

    /**
     * Takes y before x. The point is unprojected with the palette camera, and grid edges count as
     * outside because the comparisons are strict.
     */
    public final boolean containsScreenPoint(float screenY, int screenX) {
        Vector3 projected = scratchVector.set(screenX, screenY, 0);
        camera.unproject(projected);
        if (projected.x > gridBounds.x && projected.x < gridBounds.x + gridBounds.width) {
            return projected.y > gridBounds.y &&
                    projected.y < gridBounds.y + gridBounds.height;
        }
        return false;
    }

    public final void removeTileset(String tilesetName) {
        Array<AnimatedTileSet> objects = animationsByTileset.get(tilesetName);
        MapState state = MapState.instance;
        if (objects != null) {
            // Walks backwards so removing an animation does not shift the ones still to be
            // checked; only animations whose first frame resolves to this tileset are removed.
            for (int i = objects.size - 1; i >= 0; i--) {
                AnimatedTileSet object = objects.get(i);
                int animID = object.firstFrameId;
                // This name lookup runs before the tileset is dropped from state.tilesets further
                // down.
                if (tilesetName.equals(state.tilesets.getTilesetName(animID))) objects.removeValue(object, true);
            }
        }
        for (TextButton button : tilesetButtons.getButtons()) {
            // Buttons are matched by their text, and only the first match is removed.
            if (button.getText().toString().equals(tilesetName)) {
                tilesetButtons.remove(button);
                buttonTable.removeActor(button);
                break;
            }
        }
        regionTiles.removeKey(tilesetName);
        altRegionTiles.removeKey(tilesetName);
        overlayTiles.removeKey(tilesetName);
        // After the local maps, the tileset is also removed from the shared tileset list, the
        // activity's bitmap cache and the screen's tile buttons.
        state.tilesets.removeTileset(tilesetName);
        MainActivity activity = (MainActivity) state.host.activity;
        activity.bitmapCache.removeKey(tilesetName);
        ((MapEditorScreen) state.host.screen).clearTileButtons();
    }

    public final void render(final float delta) {
        // Zoom is reapplied every frame, so a change to the field shows at once.
        camera.zoom = zoom;
        camera.update();
        // On an orientation change the pane moves under the toolbar in landscape and to the top of
        // the screen in portrait.
        if (AppSettings.instance.landscape != landscape) {
            landscape = AppSettings.instance.landscape;
            Rectangle rect = ((MapEditorScreen) MapState.instance.host.screen).toolbarBounds;
            if (AppSettings.instance.landscape) {
                float y = rect.y - scrollPane.getHeight();
                scrollPane.setY(y);
                visibleBounds.y = y;
            } else {
                float y = AppSettings.instance.screenHeight - scrollPane.getHeight();
                scrollPane.setY(y);
                visibleBounds.y = y;
            }
        }
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        // The background is stretched over the grid before anything else, so the tiles draw over
        // it.
        batch.draw(backgroundTexture, gridBounds.x, gridBounds.y, gridBounds.width, gridBounds.height);
        Array<StaticTiledMapTile> tiles = regionTiles.get(selectedTileset);
        Array<StaticTiledMapTile> altTiles = altRegionTiles.get(selectedTileset);
        if (tiles != null) {
            for (final StaticTiledMapTile staticTiledMapTile : tiles) {
                TextureRegion region = staticTiledMapTile.getTextureRegion();
                batch.draw(region, staticTiledMapTile.getOffsetX(), staticTiledMapTile.getOffsetY());
            }
        }
        if (animationsByTileset.size > 0) {
            Array<AnimatedTileSet> objects = animationsByTileset.get(selectedTileset);
            if (objects != null && objects.size > 0) {
                for (int i = 0, j = objects.size; i < j; i++) {
                    AnimatedTileSet object = objects.get(i);
                    int objectID = object.localId;
                    // An animation's local id becomes a global id through the selected tileset's
                    // first id, and the animation is drawn only when that id resolves back to the
                    // selected tileset.
                    if (MapState.instance.tilesets.getTilesetName(getGlobalTileId(objectID))
                            .equals(selectedTileset)) {
                        StaticTiledMapTile animTile = object.getCurrentTile();
                        if (animTile != null) {
                            TextureRegion region = animTile.getTextureRegion();
                            if (region != null) batch.draw(region, object.offsetX, object.offsetY);
                        }
                    }
                }
            }
        }
        // Marked tiles are drawn last in the batch, using their alternate region at the same
        // offset; each one runs a full search in findAltRegion.
        if (altTiles != null) {
            Array<StaticTiledMapTile> selection = overlayTiles.get(selectedTileset);
            if (selection != null) {
                for (final StaticTiledMapTile staticTiledMapTile : selection) {
                    if (staticTiledMapTile != null) {
                        TextureRegion textureRegion = staticTiledMapTile.getTextureRegion();
                        if (textureRegion != null) {
                            TextureRegion altRegion = findAltRegion(textureRegion);
                            if (altRegion != null)
                                batch.draw(altRegion, staticTiledMapTile.getOffsetX(), staticTiledMapTile.getOffsetY());
                        }
                    }
                }
            }
        }
        batch.end();
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.setColor(0, 0, 0, 0.5f);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        // Draws horizontal lines every tileHeight from the bottom edge to the top edge inclusive:
        // a height of 128 with 16-pixel tiles gives 9 lines.
        for (int j = 0; j <= gridBounds.height; ) {
            shapeRenderer.line(gridBounds.x, gridBounds.y + j, gridBounds.x + gridBounds.width, gridBounds.y + j);
            j += tileHeight;
        }
        for (int j = 0; j <= gridBounds.width; ) {
            shapeRenderer.line(gridBounds.x + j, gridBounds.y, gridBounds.y + j, gridBounds.y + gridBounds.height);
            j += tileWidth;
        }
        shapeRenderer.end();
        // The button stage is acted and drawn after the grid, so it appears on top.
        stage.act(delta);
        stage.draw();
    }

    /**
     * With selection disabled, re-checking the current tileset undoes the tapped button. Otherwise
     * the grid is resized for the new tileset as in rebuildButtons, and the camera is centered.
     */
    public final synchronized void selectTileset(String tilesetName) {
        if (selectionEnabled) {
            selectedTileset = tilesetName;
            checkButton(tilesetName);
            Rectangle gridBounds = this.gridBounds;
            tileWidth = MapState.instance.tilesets.getTileWidth(tilesetName);
            gridBounds.width = MapState.instance.tilesets.getColumns(tilesetName) * tileWidth;
            tileHeight = MapState.instance.tilesets.getTileHeight(tilesetName);
            gridBounds.height = MapState.instance.tilesets.getTileCount(tilesetName) /
                    MapState.instance.tilesets.getColumns(tilesetName) * tileHeight;
            centerCamera();
            initialized = true;
        } else {
            checkButton(selectedTileset);
        }
    }

    public final void checkButton(String tilesetName) {
        synchronized (lock) {
            // The minimum drops to 0 first because uncheckAll cannot go below one checked button;
            // it is restored before the named button is checked.
            tilesetButtons.setMinCheckCount(0);
            tilesetButtons.uncheckAll();
            tilesetButtons.setMinCheckCount(1);
            tilesetButtons.setChecked(tilesetName);
        }
    }

    /**
     * Uses the same layout as buildTiles and writes into result. Example: 8 columns, 4 rows,
     * 16-pixel tiles, first id 1 and tile 10 give local 9, which is row 1, column 1, so x is
     * gridBounds.x + 16 and y is gridBounds.y + 32. An id outside the tileset returns null.
     */
    public final Vector2 getTilePosition(int tileID, Vector2 result) {
        String tilesetName = MapState.instance.tilesets.getTilesetName(tileID);
        int columns = MapState.instance.tilesets.getColumns(tilesetName);
        int rows = MapState.instance.tilesets.getTileCount(tilesetName) / columns;
        int targetID = tileID - MapState.instance.tilesets.getFirstId(tilesetName);
        int tileWidth = MapState.instance.tilesets.getTileWidth(tilesetName);
        int tileHeight = MapState.instance.tilesets.getTileHeight(tilesetName);
        int yOffset = tileHeight * rows;
        int localId = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                if (localId == targetID) {
                    return result.set(col * tileWidth + gridBounds.x, gridBounds.y +
                            yOffset - tileHeight - row * tileHeight);
                }
                localId++;
            }
        }
        return null;
    }

    public final void reload() {
        // Does nothing before attachMap sets the cache. The region maps are emptied and tiles are
        // rebuilt only if the cache has regions. The buttons are then rebuilt, which selects the
        // last tileset, and the camera is centered.
        if (tilesetCache != null) {
            synchronized (lock) {
                regionTiles.clear(0);
                altRegionTiles.clear(0);
                ArrayMap<String, Array<TextureRegion>> normalTiles = tilesetCache.regions, altTiles = tilesetCache.maskRegions;
                normalTiles.shrink();
                altTiles.shrink();
                if (normalTiles.size > 0) buildTiles(normalTiles, altTiles);
                rebuildButtons();
                centerCamera();
            }
        }
    }

}
