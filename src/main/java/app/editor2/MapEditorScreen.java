/*
 * Builds the map editor's main screen and drives it each frame: input handling, edit-state updates
 * and all drawing. show() loads a locale- and scale-specific font and skin and every button
 * texture. It then turns paired up/checked regions into three tool panes (createButtons,
 * createTilePane, registerButtons), plus a scrollable tileset strip and lock, previous and next
 * buttons. render() hit-tests the frame's new touch against cached rectangles, updates the editor
 * under its lock, reconciles tile buttons with the palette selection, runs a timed background task
 * and advances the tutorial chain. It then draws background, layers, grid, selection, minimap,
 * palette, status row, handles and stage, in that order. State lives in the AppSettings and
 * MapState singletons, in toggleStates/buttonsByName keyed by button name, and in the rectangles
 * guarded by lock. show() must run before render(), and hide() disposes what show() created.
 */
package app.editor2;

import app.editor.EditorApplication;
import app.editor.LayerGroup;
import app.editor.MapState;
import app.editor.MiniMapOverlay;
import app.editor.ObjectTileLayer;
import app.editor.ResolverProvider;
import app.editor.TileBounds;
import app.editor.TileBuilder;
import app.editor4.MapDialogs;
import app.effects.AnimatedRegionDrawable;
import app.effects.AnimatedTileSet;
import app.effects.TimedFrameDrawable;
import app.input.MapEditor;
import app.input.TilesetPalette;
import app.bytes.AppSettings;
import app.bytes.MapUtil;
import app.core.AddTilesetStep;
import app.core.CopyPasteStep;
import app.core.EditLayerStep;
import app.core.EditObjectLayerStep;
import app.core.NewMapStep;
import app.core.SpatialAudioController;
import app.core.TutorialStep;
import app.core.WorkingWithLayerStep;
import app.task.TaskRunnable;
import util.Direction;

import base.BaseScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SnapshotArray;
import com.google.android.gms.internal.ads.nB;
import com.cysato.app.android.MainActivity;

import java.util.Iterator;
import java.util.Locale;

/**
 * Every field is public because the listener objects built in show() are given this screen and
 * work on its buttons, maps and bounds directly.
 */
public final class MapEditorScreen extends BaseScreen{
    /**
     * Indexed by a decimal digit, so drawCoordinates can draw digit d as digits[d] without
     * building a string each frame.
     */
    public static final String[] digits = {"0","1","2","3","4","5","6","7","8","9"};

    // Camera and rendering
    public OrthographicCamera camera;
    public ShapeRenderer shapeRenderer;
    public SpriteBatch batch;
    public Texture backgroundTexture;
    public Stage stage;
    public Skin skin;
    /**
     * Four-slot digit buffers that splitDigits fills most significant first for the brush column
     * (x) and row (y). When fewer than four digits are written, the slot after the last one is set
     * to -1.
     */
    public final int[] xDigits = new int[] {0, 0, 0, 0};
    public final int[] yDigits = new int[] {0, 0, 0, 0};
    /**
     * Left edge of the column number after drawCoordinates runs; render then moves it further left
     * to place the lock icon and the layer name.
     */
    public Vector2 coordPos;
    /**
     * Drawing cursor for the row number. Its x starts at the screen width and moves left by each
     * digit's width; its y is the text height plus 5 and is shared by the comma, the column digits
     * and the layer name.
     */
    public Vector2 labelPos;
    
    // Rectangles
    public final Rectangle layerBounds;
    /**
     * Padded background rectangle of the layer-name label, written by drawLabelBackground under
     * lock. A tap inside it advances to the next layer, and it anchors the tileset navigation
     * buttons and the single/stack button.
     */
    public final Rectangle tileBounds;
    /**
     * Mirrors the tileset pane's bounds; it starts empty in show and updateScrollWidth keeps both
     * in step.
     */
    public Rectangle scrollBounds;
    /**
     * Where the lock icon was drawn on the last frame; a new touch inside it toggles the current
     * layer's locked flag.
     */
    public final Rectangle lockBounds;
    /**
     * Top-right and top-left corner areas where the show-handles are drawn while a side pane is
     * hidden; touching one re-adds that pane to the stage.
     */
    public Rectangle rightHandleBounds;
    public Rectangle leftHandleBounds;
    /**
     * Full-height strips, each 64 × scale wide, down the left and right screen edges; for example,
     * at scale 2 they are 128 px wide.
     */
    public Rectangle menuLeftBounds;
    public Rectangle menuRightBounds;
    /**
     * Band between the two menu strips near the top of the screen, set once in show.
     */
    public Rectangle toolbarBounds;
    
    // UI elements
    public BitmapFont font;

    /**
     * Width last applied to the tileset pane, compared in updateScrollWidth so the pane bounds are
     * only reset when the layout actually moved.
     */
    public float scrollWidth;
    public GlyphLayout layout;
    
    // Session state
    public final EditorApplication session;
    /**
     * Horizontal strip holding one button per palette tile; tilesetTable is its content, and
     * render hides the strip whenever the table is empty.
     */
    public ScrollPane tilesetPane;
    public Table tilesetTable;
    public Texture tilesetBackgroundTexture;
    /**
     * resume refreshes infoLabel with the activity's current file name, but only once infoDialog
     * has been created.
     */
    public Dialog infoDialog;
    public Label infoLabel;
    public boolean infoShown;

    /**
     * Left vertical tool column, named "28" in show.
     */
    public ScrollPane tileListPane;
    /**
     * Right vertical tool column, named "29"; render re-adds it when its handle is tapped.
     */
    public ScrollPane middlePane;
    /**
     * Horizontal object-tool strip at the top, named "30"; render shows it only while the current
     * layer's type is 2.
     */
    public ScrollPane rightPane;

    /**
     * False after show and after clearPendingToggles. The first map-loaded frame flips button "1"
     * once and sets this, so that button starts in its checked look.
     */
    public boolean layersInitialized;
    
    // UI Textures
    public Texture showGridUpTexture, showGridCheckedTexture;
    /**
     * Each texture here is created in show and disposed in hide; adding a texture means adding it
     * to both, or it leaks or is used after disposal.
     */
    public Texture eraseUpTexture, eraseCheckedTexture;
    public Texture addSetUpTexture, addSetCheckedTexture;
    public Texture showSetsUpTexture, showSetsCheckedTexture;
    public Texture layersUpTexture, layersCheckedTexture;
    public Texture mapMenuReleasedTexture, mapMenuPressedTexture;
    public Texture saveUpTexture, saveCheckedTexture;
    public Texture openUpTexture, openCheckedTexture;
    public Texture eyeOpenedTexture, eyeClosedTexture;
    public Texture layerLockTexture, layerUnlockTexture;
    public Texture helpUpTexture, helpCheckedTexture;
    public Texture undoTexture, undoCheckedTexture;
    public Texture redoTexture, redoCheckedTexture;
    public Texture moveUpUpTexture, moveUpDownTexture;
    public Texture moveDownUpTexture, moveDownDownTexture;
    public Texture showTexture, hideTexture;
    public Texture copyUpTexture, copyPressedTexture;
    public Texture pasteUpTexture, pastePressedTexture;
    public Texture flipVerticalPressedTexture, flipVerticalReleasedTexture;
    public Texture flipHorizontalPressedTexture, flipHorizontalReleasedTexture;
    public Texture rectangleUpTexture, pointUpTexture, ellipseUpTexture, polygonUpTexture, polylineUpTexture, textUpTexture, textureUpTexture;
    public Texture rectangleDownTexture, pointDownTexture, ellipseDownTexture, polygonDownTexture, polylineDownTexture, textDownTexture, textureDownTexture;
    public Texture recenterUpTexture, recenterDownTexture; 
    public Texture nextTilesetUpTexture, nextTilesetDownTexture;
    public Texture previousTilesetUpTexture, previousTilesetDownTexture;
    public Texture bucketFillUpTexture, bucketFillDownTexture;
    public Texture minimapUpTexture, minimapDownTexture;             
    public Texture layerSingleTexture, layerStackTexture;
    
    // TextureRegions
    public TextureRegion layerLockRegion, layerUnlockRegion;
    /**
     * Regions wrap whole textures created in show and are not disposed on their own. Only the
     * textures behind them are freed in hide.
     */
    public TextureRegion helpRegion, helpCheckedRegion;
    public TextureRegion mapMenuRegion, mapMenuPressedRegion;
    public TextureRegion layersRegion, layersCheckedRegion;
    public TextureRegion showGridRegion, showGridCheckedRegion;
    public TextureRegion hideRegion, showLeftHandleRegion, showRightHandleRegion, hideRightHandleRegion;
    public TextureRegion eraseRegion, eraseCheckedRegion;
    public TextureRegion bucketFillRegion, bucketFillDownRegion;
    public TextureRegion addSetRegion, addSetCheckedRegion;
    public TextureRegion showSetsRegion, showSetsCheckedRegion;
    public TextureRegion copyRegion, copyPressedRegion;
    public TextureRegion pasteRegion, pastePressedRegion;
    public TextureRegion saveRegion, saveCheckedRegion;
    public TextureRegion openRegion, openCheckedRegion;
    public TextureRegion undoRegion, undoCheckedRegion;
    public TextureRegion redoRegion, redoCheckedRegion;
    public TextureRegion flipVerticalReleasedRegion, flipHorizontalReleasedRegion, flipVerticalPressedRegion, flipHorizontalPressedRegion;
    public TextureRegion rectangleObjectRegion, pointObjectRegion, ellipseObjectRegion, polygonObjectRegion, polylineObjectRegion, textObjectRegion, textureObjectRegion;
    public TextureRegion rectangleDownRegion, pointDownRegion, ellipseDownRegion, polygonDownRegion, polylineDownRegion, textDownRegion, textureDownRegion;
    public TextureRegion recenterRegion, recenterDownRegion;
    public TextureRegion minimapRegion, minimapDownRegion;
    public TextureRegion layerSingleRegion, layerStackRegion;
    public TextureRegion layerVisibleRegion, layerHiddenRegion;
        
    /**
     * 1 while the current layer is visible, 2 while hidden; render recomputes it from the layer
     * every frame before handling a tap on the eye button.
     */
    public int layerVisibilityState;
    /**
     * Hit area of the single/stack layer-view button, sized from its texture in show and moved
     * each frame to sit left of the layer-name label.
     */
    public Rectangle layerSingleBounds;
    /**
     * Hit area of the eye (visibility) button, placed each frame left of the single/stack button;
     * its x also limits the tileset pane's width.
     */
    public Rectangle layerVisibleBounds;
    /**
     * 1 for single-layer view, 2 for stacked view; show starts it at 2, and a tap on the mode
     * button swaps it and sets AppSettings.singleLayerView to match.
     */
    public int layerMode;
    /**
     * Monitor held while tileBounds, lockBounds and the tileset pane bounds are rewritten and
     * while the tileset table is cleared, so those rectangles are never half-written under the
     * lock.
     */
    public final Object lock = new Object();

    /**
     * Tool name to up-region, in pane order top to bottom; leftToolCheckedRegions holds the
     * checked region at the same index, and createButtons pairs the two by position, so both must
     * list the tools in the same order.
     */
    public final ArrayMap leftToolRegions;
    public final Array leftToolCheckedRegions;
    /**
     * Same pairing as the left column, for the right column's tools.
     */
    public final ArrayMap rightToolRegions;
    public final Array rightToolCheckedRegions;
    /**
     * Object-tool name (19 to 25) to up-region, paired by index with objectRegionList for the top
     * strip.
     */
    public final ArrayMap objectRegions;
    public final Array objectRegionList;
    /**
     * Button name to Boolean checked flag; registerButtons seeds every registered button with
     * false and flipToggle inverts the entry whenever it swaps a button's drawables.
     */
    public final ArrayMap toggleStates;
    /**
     * Button name to button, across all three panes; the numeric names are distinct across the
     * three region maps, so no entry overwrites another.
     */
    public final ArrayMap buttonsByName;
    /**
     * Built in show with the gesture detector first and the touch handler second, and cleared in
     * hide.
     */
    public InputMultiplexer inputMultiplexer;
    /**
     * Holds one button per shown palette tile, each named by its tile id; show limits it to at
     * most one checked button and allows none.
     */
    public final ButtonGroup tileGroup;
    public ImageButton layerLockButton;
    public ImageButton previousTilesetButton;
    public ImageButton nextTilesetButton;
    /**
     * Area covering the previous and next tileset buttons together, recomputed while they are
     * visible.
     */
    public final Rectangle tileButtonsBounds;
    // false while a finger is down on the screen, true once it is released
    public boolean dialogVisible;
   
    // Creates the screen and its stage
    public MapEditorScreen (EditorApplication session_) {
        // Only the final collections and the stage are made here; fonts, textures, panes and
        // renderers wait for show, so render must not run before show.
        tileBounds = new Rectangle();
        tileButtonsBounds = new Rectangle();
        layerBounds = new Rectangle();
        lockBounds = new Rectangle();
        leftToolRegions = new ArrayMap();
        leftToolCheckedRegions = new Array();
        rightToolRegions = new ArrayMap();
        rightToolCheckedRegions = new Array();
        objectRegions = new ArrayMap();
        objectRegionList = new Array();
        toggleStates = new ArrayMap();
        buttonsByName = new ArrayMap();
        tileGroup = new ButtonGroup();
        
        this.session = session_;
        this.stage = new Stage();// Create new stage with default camera
        // Catch the back key

        Gdx.input.setCatchBackKey(true);
    }
    // Sets the animation flag on the drawable of the named button
    public static boolean setButtonToggled(Table table, String buttonName, boolean animated) {
        // Obtain the list of children managed by the Table
        SnapshotArray<Actor> children = table.getChildren();
        // Retrieve an array of the children actors
        Object[] actors = children.begin();
        // Scans the table's children inside a begin/end snapshot so the array cannot change under
        // the loop. It returns true only when the named button exists and its up or down drawable
        // is an AnimatedRegionDrawable, with the up drawable tried first.
        int size = children.size;
        boolean handled = false;
        
        // Iterate through the child actors to find the button with the exact name match.
        for (int index = 0; index < size; index++) {
            // Cast each child actor to ImageButton. (Assuming all children are ImageButtons.)
            ImageButton button = (ImageButton) actors[index];
            // Compare button name exactly; skip if not a match.
            if (!button.getName().equals(buttonName))
                continue;
            ImageButtonStyle style = button.getStyle();
            
            // Check if the 'up' drawable of the button is an instance of AnimatedRegionDrawable.
            if (style.up instanceof AnimatedRegionDrawable) {
                ((AnimatedRegionDrawable) style.up).animated = animated;
            // Else, check if the 'down' drawable is an instance of AnimatedRegionDrawable.
            } else if (style.down instanceof AnimatedRegionDrawable) {
                ((AnimatedRegionDrawable) style.down).animated = animated;
            } else {
            	// A named button without an animated drawable ends the search with false, so
            	// setButtonState goes on to try the next pane.
            	break;
            }
            handled = true;
            break;
        }
        
        // End the snapshot traversal to release the underlying array.
        children.end();
        return handled;
    }

    // Splits an integer into its digits and stores them in the given array called "result"
    // Returns the total number of digits found
    public static int splitDigits(int value, int[] result) {
        // Digits are written from the right end of the digit count leftwards. For example, 507
        // gives count 3 and writes result[2]=7, result[1]=0, result[0]=5, then result[3]=-1,
        // returning 3. Zero yields a single 0. A negative value leaves a negative entry, which the
        // range check in drawCoordinates skips.
        int digitCount = value >= 1000 ? 4 : value >= 100 ? 3 : value >= 10 ? 2 : 1;
        int digitIndex = 0;
        while (true) {
            int lastDigit = value != 0 ? value % 10 : 0;
            value /= 10;
            result[digitCount - 1 - digitIndex] = lastDigit;
            digitIndex++;
            // The loop also stops at the buffer length, so at most four digits are stored; 12345
            // keeps 2,3,4,5 and returns 4.
            if (value <= 0 || digitIndex >= result.length) {
                break;
            }
        }

        if (digitIndex < result.length) {
            result[digitIndex] = -1;
        }
        return digitIndex;
    }

    /**
     * Swaps the up and down drawables and inverts the stored flag, so the resting look changes
     * between normal and selected. Calling it twice restores both. The button's name must already
     * be in states, as registerButtons arranges, because the stored value is unboxed.
     */
    public static void flipToggle(ImageButton button, ArrayMap states) {
        ImageButtonStyle style = button.getStyle();
        Drawable temp = style.up;
        style.up = style.down;
        style.down = temp;
        String name = button.getName();
        states.put(name, !((boolean)states.get(name)));
    }

    /**
     * Returns true when a map is loaded. Otherwise it shows the "message_create_map" text through
     * the main activity's status display and returns false, so a caller can stop before acting on
     * a missing map.
     */
    public static boolean ensureMapLoaded() {
        AppSettings settings = AppSettings.instance;

        if(!settings.mapLoaded){
            MapState mapState = MapState.instance;
            ResolverProvider resolver = mapState.host.activity;
            String message =  mapState.textBundle.get("message_create_map");
            ((MainActivity)resolver).showStatus(message, false, false);
            return false;
        }
        return true;
    }

    /**
     * Builds one button per map entry, named by the entry's key. The up drawable is an
     * AnimatedRegionDrawable, sized to the normal region, that holds the normal then the selected
     * frame; the down drawable is the selected region alone. For example, key "1" at index 3 of
     * the left map pairs with the grid's checked region at index 3 of its list.
     */
    public static  ImageButton[] createButtons(ArrayMap regions, Array selectedRegions) {
        int count = regions.size;
        ImageButton[] buttons = new ImageButton[count];
        
        for (int index = 0; index < count; index++) {
            TextureRegion normalRegion = (TextureRegion) regions.getValueAt(index);
            TextureRegion selectedRegion = (TextureRegion) selectedRegions.get(index);
            AnimatedRegionDrawable animatedDrawable = new AnimatedRegionDrawable(
                normalRegion.getRegionWidth(), 
                normalRegion.getRegionHeight()
            );
            animatedDrawable.addFrame(normalRegion);
            animatedDrawable.addFrame(selectedRegion);
            
            ImageButtonStyle style = new ImageButtonStyle();
            style.up = animatedDrawable;
            style.down = new TextureRegionDrawable(selectedRegion);
            buttons[index] = new ImageButton(style);
            buttons[index].setName((String) regions.getKeyAt(index));
        }
        
        return buttons;
    }

    /** Writes its word across a button shown by its image alone: a centred label that leaves the button its image's size. */
    public static void addWord(ImageButton button, String key, Skin skin) {
        Label word = new Label(MapState.instance.textBundle.get(key), skin);
        word.setAlignment(Align.center);
        button.add(word).size(0.0F);
    }

    /**
     * Passing true only turns paint mode off, silently. Passing false turns it on and shows the
     * "stamp_tool" status, but only when it was off, so repeated calls do not repeat the message.
     */
    public static void suspendStampTool(boolean suspended) {
    	AppSettings settings = AppSettings.instance;
        if (suspended && settings.paintMode) {
            settings.paintMode = false;
        } else if (!suspended && !settings.paintMode){
        	settings.paintMode = true;
            MapState mapState = MapState.instance;
            ResolverProvider resolver = mapState.host.activity;
            String message =  mapState.textBundle.get("stamp_tool");
            ((MainActivity)resolver).showStatus(message, false, false);
        }
    }

    /**
     * Makes one palette button for a tile id. If the id starts an animation of the tile's tileset,
     * the button animates through that animation's frames. Otherwise a plain tile gets a button
     * only when the palette has an alternative region for it, which is shown while checked. The
     * button is sized to the scaled tile plus 10, but raised to 65 on screens 1200 px or wider.
     * For example, tile 32 at scale 1.5 gives 58, which becomes 65 at 1280 px wide and stays 58 at
     * 1080.
     */
    public final void addTileButton(int id, TextureRegion mainRegion) {
        ImageButton  newButton = null;
        MapState mapState = MapState.instance;
        String setName = mapState.tilesets.getTilesetName(id);
        Array tileSets = (Array) mapState.palette.animationsByTileset.get(setName);
        if (tileSets != null) {
            for (int index = 0; index < tileSets.size; index++) {
                int tileSetId = ((AnimatedTileSet) tileSets.get(index)).firstFrameId;
                String animationSetName = mapState.tilesets.getTilesetName(tileSetId);
                // A match requires both the same tileset and the id being that animation's first
                // frame; for any other frame of the animation the search goes on, and the
                // plain-tile path runs instead.
                if (animationSetName.equals(setName) && tileSetId == id) {
                    ImageButtonStyle buttonStyle = new ImageButtonStyle();
                    Drawable upDrawable = null;
                    TilesetPalette palette = mapState.palette;
                    String selectedName = palette.selectedTileset;
                    // The frames are read from the animations of the palette's selected tileset,
                    // so an empty up drawable results when nothing is selected or no animation
                    // there starts at this id.
                    if (selectedName != null) {
                        Array ts = palette.getAnimations(selectedName);
                        if (ts != null) {
                            ts.shrink();

                            for (int i = 0; i < ts.size; ++i) {
                                AnimatedTileSet animatedTileSet = (AnimatedTileSet) ts.get(i);
                                if (animatedTileSet.firstFrameId == id) {
                                    StaticTiledMapTile mapTile = null;
                                    // Frames follow the order in which the tiles map yields its
                                    // keys and are paired by position with durations.items in the
                                    // TimedFrameDrawable.
                                    Array mapTiles = animatedTileSet.tiles.keys().toArray();
                                    mapTiles.shrink();
                                    TextureRegion[] framesArray = new TextureRegion[mapTiles.size];

                                    for (int a = 0; a < mapTiles.size; ++a) {
                                        mapTile = (StaticTiledMapTile)mapTiles.get(a);
                                        framesArray[a] = mapTile.getTextureRegion();
                                    }
                                    upDrawable = new TimedFrameDrawable(framesArray, animatedTileSet.durations.items);
                                    break;
                                }
                            }
                        }
                    }

                    if (upDrawable != null) {
                        buttonStyle.up = upDrawable;
                        Drawable downDrawable = null;
                        TilesetPalette checkedPalette = mapState.palette;
                        selectedName = checkedPalette.selectedTileset;
                        if (selectedName != null) {
                            Array ts = checkedPalette.getAnimations(selectedName);
                            ts.shrink();

                            for (int i = 0; i < ts.size; ++i) {
                                AnimatedTileSet animatedTileSet = (AnimatedTileSet) ts.get(i);
                                if (animatedTileSet.firstFrameId == id) {
                                    StaticTiledMapTile mapTile = null;
                                    Array mapTiles = animatedTileSet.tiles.keys().toArray();
                                    mapTiles.shrink();
                                    TextureRegion[] framesArray = new TextureRegion[mapTiles.size];

                                    for (int a = 0; a < mapTiles.size; ++a) {
                                        mapTile = (StaticTiledMapTile)mapTiles.get(a);
                                        TextureRegion tileRegion = mapTile.getTextureRegion();
                                        // The checked animation uses each frame's alternative
                                        // region in the same order and with the same durations as
                                        // the up animation.
                                        TextureRegion checkedRegion = mapState.palette.findAltRegion(tileRegion);
                                        if (checkedRegion != null) {
                                            framesArray[a] = checkedRegion;
                                        }
                                    }
                                    downDrawable = new TimedFrameDrawable(framesArray, animatedTileSet.durations.items);
                                    break;
                                }
                            }
                        }
                        buttonStyle.checked = downDrawable;
                    }
                    // The button is created here even without a drawable, so the plain-tile branch
                    // below does not run for an id that matched an animation.
                    newButton = new ImageButton(buttonStyle);
                    break;
                }
            }
        }

        // Plain tile: the alternative region is shown when checked
        if (newButton == null) {
            TextureRegion altRegion = mapState.palette.findAltRegion(mainRegion);
            if (altRegion != null) {
                ImageButtonStyle style = new ImageButtonStyle();
                style.up = new TextureRegionDrawable(mainRegion);
                style.checked = new TextureRegionDrawable(altRegion);
                newButton = new ImageButton(style);
            }
        }

        if (newButton != null) {
            newButton.setName(String.valueOf(id));
            tileGroup.add(newButton);
            float buttonSize = MapUtil.getScaledTileSize();
            AppSettings settings = AppSettings.instance;
            float actualSize = buttonSize * settings.scale + 10.0F;
            float minLimit = 65.0F;
            // Raises the size to the 65 floor only on wide screens; narrower screens keep the
            // computed size even below it.
            if (actualSize < minLimit && settings.screenWidth >= 1200) {
                actualSize += minLimit - actualSize;
            }

            tilesetTable.add(newButton).minWidth(actualSize).minHeight(actualSize).space(settings.scale * 2.0F);
        }
    }

    /**
     * Adds a button for every selected tile that has none yet and that belongs to the palette's
     * selected tileset. A null selection adds nothing. Each check walks all existing buttons, so
     * the cost grows with selection size times button count.
     */
    public final void addTilesFromLayer(TilesetPalette set) {
        Array selectedTiles = set.getSelectedTiles();
        MapState mapState;
        if (selectedTiles != null) {
            for (int i = 0; i < selectedTiles.size; ++i) {
                StaticTiledMapTile mapTile = (StaticTiledMapTile) selectedTiles.get(i);
                TextureRegion mainRegion = mapTile.getTextureRegion();
                int id = mapTile.getId();
                if (!isTileAdded(id)) {
                    mapState = MapState.instance;
                    String tilesetName = mapState.tilesets.getTilesetName(id);
                    if (set.selectedTileset.equals(tilesetName)) {
                        addTileButton(id, mainRegion);
                    }
                }
            }
        }

    }

    /**
     * Adds a button only for the most recent overlay tile of the selected tileset. render calls it
     * every frame while the palette cache is valid, so the isTileAdded check is what keeps a tile
     * from getting a second button.
     */
    public final void addLastTile(TilesetPalette set) {
        StaticTiledMapTile mapTile = null;
        Array overlayTiles = (Array) set.overlayTiles.get(set.selectedTileset);
        if (overlayTiles != null) {
            overlayTiles.shrink();
            if (overlayTiles.size > 0) {
                mapTile = (StaticTiledMapTile) overlayTiles.get(overlayTiles.size - 1);
            }
        }

        if (mapTile != null) {
            TextureRegion mainRegion = mapTile.getTextureRegion();
            int id = mapTile.getId();
            if (!isTileAdded(id)) {
                addTileButton(id, mainRegion);
            }
        }

    }

    /**
     * Group and table are cleared together under lock so no button stays in the group after
     * leaving the table. An already empty table is left alone.
     */
    public final void clearTileButtons() {
        synchronized (lock) {
        	if(tilesetTable.getChildren().size > 0) {
                this.tileGroup.clear();
        		tilesetTable.clear();
        	}
        }

    }

    /**
     * Treats the object tools 19 to 25 as a radio set. Every other object tool that is currently
     * checked is flipped back, whichever button was just checked. If the checked button is not an
     * object tool, all checked object tools are flipped.
     */
    public final void uncheckOtherToggles(ImageButton checkedButton) {
        String checkedName = checkedButton.getName();
        Iterator<ImageButton> it = buttonsByName.values().iterator();

        while(it.hasNext()) {
            ImageButton button = it.next();
            String name = button.getName();
            boolean isOtherButton = false;
            switch(name) {
                case "19":
                case "20":
                case "21":
                case "22":
                case "23":
                case "24":
                case "25":
                    isOtherButton = true;
                    break;
            }
            if (isOtherButton && !name.equalsIgnoreCase(checkedName)) {
                boolean isChecked = (boolean) this.toggleStates.get(name);
                if (isChecked) {
                    flipToggle(button, toggleStates);
                }
            }
        }
    }

    // Closes the tileset palette overlay before a full-screen dialog opens
    public final void hidePanel() {
        AppSettings.instance.showTileset = false;
    }

    /**
     * Turns off copy, paste, erase and fill in that order, each also flipping its button back,
     * then turns paint mode back on; render calls this right after switching layers.
     */
    public final void resetToggles() {
        resetCopyToggle();
        resetPasteToggle();
        resetEraseToggle();
        resetFillToggle();
        suspendStampTool(false);
    }

    /**
     * Acts only while the fill flag is set, so the flag and the look of button "4" change together
     * and a call while fill is off changes nothing.
     */
    public final void resetFillToggle() {
        AppSettings settings = AppSettings.instance;
        if(settings.fillToolOn) {
            settings.fillToolOn = false;
            ImageButton button = (ImageButton) buttonsByName.get("4");
            flipToggle(button, this.toggleStates);
        }
    }

    /**
     * Same pattern as the fill reset, for the copy flag and button "17".
     */
    public final void resetCopyToggle() {
        AppSettings settings = AppSettings.instance;
        if(settings.copyToolOn) {
            settings.copyToolOn = false;
            ImageButton button = (ImageButton) buttonsByName.get("17");
            flipToggle(button, this.toggleStates);

        }
    }

    /**
     * Same pattern for the erase flag and button "5".
     */
    public final void resetEraseToggle() {
        AppSettings settings = AppSettings.instance;
        if(settings.eraseMode) {
            settings.eraseMode = false;
            ImageButton button = (ImageButton) buttonsByName.get("5");
            flipToggle(button, this.toggleStates);
        }
    }

    /**
     * Same pattern for the paste flag and button "18".
     */
    public final void resetPasteToggle() {
    	AppSettings settings = AppSettings.instance;
        if(settings.pasteToolOn) {
            settings.pasteToolOn = false;
            ImageButton button = (ImageButton) buttonsByName.get("18");
            flipToggle(button, this.toggleStates);
        }
    }

    /**
     * Searches only the stage's direct children, such as the panes named "28", "29" and "30", not
     * buttons nested inside them; actors without a name are skipped and null means no match.
     */
    public final Actor findActor(String name) {
        for (Actor actor : stage.getActors()) {
            String typeName = actor.getName();
            if (typeName != null && typeName.equals(name))
                return actor;
        }
        return null;
    }

    /**
     * The group allows at most one checked button, so the first checked one found is the only one;
     * null when no tile is selected.
     */
    public final ImageButton getCheckedButton() {
        Iterator<ImageButton> itr = tileGroup.getButtons().iterator();
        while (itr.hasNext()) {
            ImageButton button = itr.next();
            if (button.isChecked()) {
                return button;
            }
        }
        return null;
    }

    /**
     * An id of -1 is never reported as added. Every tile button's name is its id, so parsing the
     * name recovers it; the scan does not stop at a match, but the answer is the same.
     */
    public final boolean isTileAdded(int id) {
        if(id == -1)
            return false;
        boolean available = false;
        Iterator<ImageButton> itr = tileGroup.getButtons().iterator();

        while(itr.hasNext()) {
        	ImageButton button = itr.next();
            int buttonId = Integer.parseInt(button.getName());
            if(buttonId == id) {
                available = true;
            }
        }
        return available;
    }

    /**
     * Each button gets its text from the bundle key "tool_" plus its name, and buttons are spaced
     * by 5 × MapDialogs.uiScale. A vertical pane puts one button per row; a horizontal pane keeps
     * them all on one row. Scroll bars fade out over 0.2 s with no delay and flings last 0.1 s.
     */
    public final ScrollPane createTilePane(float x, float y, float width, float height, ImageButton[] buttonsArray, boolean vertical) {
        MapDialogs instance = MapDialogs.instance;
        Skin skinObject = this.skin;
        instance.getClass();
        Table table = new Table();
            table.defaults();
        float uiScale = MapDialogs.uiScale;

        for(int i = 0; i < buttonsArray.length; ++i) {
            ImageButton button = buttonsArray[i];
            addWord(button, "tool_" + button.getName(), skinObject);
            float pad = 5.0F * uiScale;
            if(vertical)
            	table.add(button).spaceTop(pad);
            else
            	table.add(button).spaceRight(pad);

            if(vertical)
            	table.row();
        }

        ScrollPane pane = new ScrollPane(table, skinObject);
        pane.setupFadeScrollBars(0.2F, 0.0F);
        pane.setFlingTime(0.1F);
        pane.setBounds(x, y, width, height);
        return pane;
    }

    /**
     * The pane's table is taken from its children, of which a ScrollPane built by createTilePane
     * has just the one. Each button in it is then registered by name, marked unchecked and given a
     * ToolbarListener for this screen. A pane from anywhere else would fail the casts.
     */
    public final void registerButtons(ScrollPane scrollPane) {
        SnapshotArray<Actor> children = scrollPane.getChildren();
        Object[] childArray = children.begin();
        int count = children.size;
        Table table = null;
        for (int j = 0; j < count; j++) {
            table = (Table) childArray[j];
        }
        children.end();

        SnapshotArray<Actor> grandChildren = table.getChildren();
        Object[] grandChildArray = grandChildren.begin();
        int grandCount = grandChildren.size;
        for (int k = 0; k < grandCount; k++) {
            ImageButton child = (ImageButton) grandChildArray[k];
            String name = child.getName();
            buttonsByName.put(name, child);
            toggleStates.put(name, false);
            child.addListener(new ToolbarListener(this));
        }
        grandChildren.end();
    }

    /**
     * Draws a half-transparent black box with 10 px padding around text whose top is at y, then
     * records the box in tileBounds only if it changed. For example, text at (500, 40) sized 120 ×
     * 30 gives a box at (490, 0) sized 140 × 50. It uses the shape renderer, so the sprite batch
     * must not be drawing when it is called.
     */
    public final void drawLabelBackground(float x, float y, float width, float height, GlyphLayout layout) {
        float padding = 10.0F;
        float newX = x - padding;
        float newY = y - layout.height - padding;
        width += 2 * padding;
        height += 2 * padding;
        // Blending is switched on only for this fill so the 0.5 alpha darkens what is behind it,
        // and switched off again afterwards.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.setColor(0.0F, 0.0F, 0.0F, 0.5F);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.rect(newX, newY, width, height);
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        
        Rectangle newBounds = this.tileBounds;
        if (newBounds.x != newX || newBounds.y != newY || newBounds.width != width || newBounds.height != height) {
            synchronized(lock) {
                tileBounds.set(newX, newY, width, height);
            }
        }
    }

    /**
     * The right-hand handle uses the hide texture's region but is labelled with the "tool_show"
     * text; it must be called between batch.begin and batch.end.
     */
    public final void drawCornerIcon() {
        this.batch.draw(this.hideRightHandleRegion, this.rightHandleBounds.x, this.rightHandleBounds.y);
        drawWord("tool_show", this.hideRightHandleRegion, this.rightHandleBounds.x, this.rightHandleBounds.y);
    }

    /** Writes its word across a button that the batch draws from its image alone. */
    public final void drawWord(String key, TextureRegion region, float x, float y) {
        // font.draw takes y at the top of the text, so adding half of region height plus cap
        // height centres the capitals. For example, a 64 px region with 20 px caps puts the text
        // top 42 px up, so the caps span 22 to 42 around the middle at 32.
        font.draw(batch, MapState.instance.textBundle.get(key), x, y + (region.getRegionHeight() + font.getCapHeight()) / 2.0F, region.getRegionWidth(), Align.center, false);
    }

    /**
     * Draws the brush cell as "column,row" right-aligned against the screen's right edge near the
     * bottom. Each number is drawn last digit first, stepping left by each digit's width. For
     * example, row 42 draws "2" first at the far right, then "4" to its left, and the column
     * digits then continue left of the comma.
     */
    public final void drawCoordinates() {
    	MapState mapState = MapState.instance;
        MapEditor editor = mapState.editor;
        if (editor == null)
            return;
        
        Vector2 cell = editor.brush.point;
        int value = (int)cell.y;
        int count = splitDigits(value, yDigits);
        labelPos.x = AppSettings.instance.screenWidth;
        int i;
        String[] digs = digits;
        int digit;
        for (i = count - 1; i >= 0; --i) {
            digit = yDigits[i];
            if (digit >= 0 && digit < 10) {
                layout.setText(font, digs[digit]);
                labelPos.x -= layout.width;
                labelPos.y = layout.height + 5.0F;
                font.draw(batch, digs[digit], labelPos.x, labelPos.y);
            }
        }

        // The comma sits 6 × scale left of the row digits, and coordPos starts there so the column
        // digits extend leftwards from it.
        float commaX = labelPos.x - AppSettings.instance.scale * 6.0F;
        font.draw(batch,",", commaX, labelPos.y);
        value = (int)cell.x;
        coordPos.set(commaX, labelPos.y);
        count = splitDigits(value, xDigits);

        for (i = count - 1; i >= 0; --i) {
            digit = xDigits[i];
            if (digit >= 0 && digit < 10) {
                layout.setText(font, digs[digit]);
                coordPos.x -= layout.width;
                font.draw(batch, digs[digit], coordPos.x, coordPos.y);
            }
        }
    }

    /**
     * The tileset strip runs from the left edge to 30 × scale short of the eye button. For
     * example, eye button x 302 at scale 2 gives width 242. Bounds are reset only when that width
     * changes.
     */
    public final void updateScrollWidth() {
        float newWidth = this.layerVisibleBounds.x - AppSettings.instance.scale * 30.0F;
        if (this.scrollWidth != newWidth) {
            this.scrollWidth = newWidth;
            synchronized(this.lock) {
                this.scrollBounds.set(0.0F, 0.0F, newWidth, AppSettings.instance.tilesetPaneHeight);
                this.tilesetPane.setBounds(0.0F, 0.0F, newWidth, AppSettings.instance.tilesetPaneHeight);
            }
        }
    }

    /**
     * Each ScrollPane's first child is its button table; the left column is tried first, then the
     * right column, then the object strip, stopping at the first that reports the button handled.
     */
    public final void setButtonState(String buttonName, boolean checked) {
    	Table table = (Table) this.tileListPane.getChild(0);
        if(setButtonToggled(table, buttonName, checked)) {
            return;
        }

        table = (Table) this.middlePane.getChild(0);
        if(setButtonToggled(table, buttonName, checked)) {
            return;
        }

        table = (Table) this.rightPane.getChild(0);
        setButtonToggled(table, buttonName, checked);
    }

    /**
     * Flips every registered button that is still checked back to its unchecked look; flipping
     * changes values, not keys, so the indices stay valid during the loop. Clearing
     * layersInitialized makes the next map-loaded frame flip button "1" again.
     */
    public final void clearPendingToggles() {
        this.toggleStates.shrink();
        int i;
        for( i = 0; i < this.toggleStates.size; ++i) {
        	ArrayMap toggles = toggleStates;
            boolean checked = ((boolean) toggles.getValueAt(i));
            if(checked) {
            	toggles = toggleStates;
                String key = (String) toggles.getKeyAt(i);
                ImageButton button = (ImageButton) buttonsByName.get(key);
                flipToggle(button, toggles);
            }
        }

        this.layersInitialized = false;
    }

    /**
     * Frees the batch, stage, shape renderer, skin, font and every texture created in show, and
     * empties the input multiplexer and tile group. After this, render must not run until show has
     * rebuilt them.
     */
    @Override
    public final void hide() {
        batch.dispose();
        backgroundTexture.dispose();
        tilesetBackgroundTexture.dispose();
        showGridUpTexture.dispose();
        showGridCheckedTexture.dispose();
        eraseUpTexture.dispose();
        eraseCheckedTexture.dispose();
        addSetUpTexture.dispose();
        addSetCheckedTexture.dispose();
        showSetsUpTexture.dispose();
        showSetsCheckedTexture.dispose();
        layersUpTexture.dispose();
        layersCheckedTexture.dispose();
        mapMenuReleasedTexture.dispose();
        mapMenuPressedTexture.dispose();
        saveUpTexture.dispose();
        saveCheckedTexture.dispose();
        openUpTexture.dispose();
        openCheckedTexture.dispose();
        eyeOpenedTexture.dispose();
        eyeClosedTexture.dispose();
        layerLockTexture.dispose();
        layerUnlockTexture.dispose();
        helpUpTexture.dispose();
        helpCheckedTexture.dispose();
        undoTexture.dispose();
        undoCheckedTexture.dispose();
        redoTexture.dispose();
        redoCheckedTexture.dispose();
        moveUpUpTexture.dispose();
        moveUpDownTexture.dispose();
        moveDownUpTexture.dispose();
        moveDownDownTexture.dispose();
        showTexture.dispose();
        hideTexture.dispose();
        copyUpTexture.dispose();
        copyPressedTexture.dispose();
        pasteUpTexture.dispose();
        pastePressedTexture.dispose();
        flipVerticalPressedTexture.dispose();
        flipVerticalReleasedTexture.dispose();
        flipHorizontalPressedTexture.dispose();
        flipHorizontalReleasedTexture.dispose();
        rectangleUpTexture.dispose();
        pointUpTexture.dispose();
        ellipseUpTexture.dispose();
        polygonUpTexture.dispose();
        polylineUpTexture.dispose();
        textUpTexture.dispose();
        textureUpTexture.dispose();
        rectangleDownTexture.dispose();
        pointDownTexture.dispose();
        ellipseDownTexture.dispose();
        polygonDownTexture.dispose();
        polylineDownTexture.dispose();
        textDownTexture.dispose();
        textureDownTexture.dispose();
        bucketFillUpTexture.dispose();
        bucketFillDownTexture.dispose();
        recenterUpTexture.dispose();
        recenterDownTexture.dispose();
        nextTilesetUpTexture.dispose();
        nextTilesetDownTexture.dispose();
        previousTilesetUpTexture.dispose();
        previousTilesetDownTexture.dispose();
        minimapUpTexture.dispose();
        minimapDownTexture.dispose();
        layerSingleTexture.dispose();
        layerStackTexture.dispose();
        stage.dispose();
        if (shapeRenderer != null) {
            shapeRenderer.dispose();
        }
        skin.dispose();
        font.dispose();
        inputMultiplexer.clear();
        tileGroup.clear();
    }

    // Called every frame

    @Override
    public final void render(float delta) {
        // -1 marks a frame without a new touch; the hit tests below then fail for every rectangle
        // that starts at or right of zero.
        int touchX = -1;
        int touchY = -1;
        
        // Check for touch input
        if (Gdx.input.justTouched()){
            touchX = Gdx.input.getX();
            touchY = Gdx.input.getY();
            // Input y counts from the top, while drawing and the bounds count from the bottom. For
            // example, a touch at y 100 on a 1080 px screen becomes 980.
            touchY = AppSettings.instance.screenHeight - touchY;
            
            // Show tile pane if not visible and user touched the handle
            if (!AppSettings.instance.leftPaneShown && leftHandleBounds.contains(touchX, touchY)) {
                // Putting the pane back on the stage and setting the flag together stops the
                // handle being drawn and keeps later frames from adding the pane again.
                stage.addActor(tileListPane);
                AppSettings.instance.leftPaneShown = true;
            }
            
            // Show middle pane if not visible and user touched the handle
            if (!AppSettings.instance.rightPaneShown && rightHandleBounds.contains(touchX, touchY)) {
                stage.addActor(middlePane);
                AppSettings.instance.rightPaneShown = true;
            }
        }
        
        // ==================== MAP STATE UPDATES ====================
        if(AppSettings.instance.mapLoaded) {
        	MapState mapState = MapState.instance;
            LayerGroup layerGroup = mapState.layerGroup;
            // May be null, in which case the pane, lock-button and visibility updates that depend
            // on the layer are skipped.
            ObjectTileLayer layer = layerGroup.getLayer(layerGroup.currentIndex);
            
            if (layer != null) {
                // Show the object tools pane only for layers of type 2
                if(layer.layerType == 2) {
                    if (!rightPane.isVisible()) {
                        rightPane.setVisible(true);
                        // The lock flag follows the object strip's visibility, and further down it
                        // decides whether the vertex box is shown.
                        AppSettings.instance.toolbarLocked = true;
                    }
                } else {
                    if (rightPane.isVisible()) {
                        rightPane.setVisible(false);
                        AppSettings.instance.toolbarLocked = false;
                    }
                }
            }

            // Brush, zoom, flip, point flushing and vertex-guide updates are skipped while any
            // text, paste, fill, draw, drag or select mode is active.
            if (!AppSettings.instance.textDialogOpen && !AppSettings.instance.pasteMode
                    && !AppSettings.instance.fillMode && !AppSettings.instance.drawingMode
                    && !AppSettings.instance.dragMode && !AppSettings.instance.selectMode) {

            	MapEditor editor = mapState.editor;
                
                // The editor updates run only for maps of at least 15 columns and 10 rows; smaller
                // maps skip them and are not drawn below either.
                if (editor != null && editor.mapColumns >= 15 && editor.mapRows >= 10 ) {

                        TileBuilder brush = editor.brush;
                        Vector2 brushSize = brush.size;
                    
                        // Set default tile size if not specified
                        if (brushSize.x == 0 || brushSize.y == 0) {
                            // Both map properties are cast to Integer, so they must be present and
                            // boxed integers. A zero in either makes the product zero and throws
                            // instead of giving the brush an empty size.
                            Object tileWidthObj = mapState.mapProperties.get("tileWidth");
                            Object tileHeightObj = mapState.mapProperties.get("tileHeight");
                            
                            int tileWidth = (Integer) tileWidthObj;
                            int tileHeight = (Integer) tileHeightObj;
                            
                            if (tileWidth * tileHeight == 0) {
                                throw new GdxRuntimeException("Stamp dimension can't to be ZERO!");
                            }
                            
                            // A zero-sized brush takes the map's tile size, and its current and
                            // default regions are cut to the same width and height.
                            brushSize.set(tileWidth, tileHeight);
                            if (brush.region != null) {
                                brush.region.setRegionWidth(tileWidth);
                                brush.region.setRegionHeight(tileHeight);
                            }
                            
                            if (brush.defaultRegion != null) {
                                brush.defaultRegion.setRegionWidth(tileWidth);
                                brush.defaultRegion.setRegionHeight(tileHeight);
                            }
                        }

                        // Update camera zoom
                        if (editor.camera != null) {
                            // The editor camera's zoom is copied from editor.zoom each frame and
                            // the camera matrices are recomputed before anything is drawn with it.
                            editor.camera.zoom = editor.zoom;
                            editor.camera.update();
                        }

                        // Handle flip operations
                        synchronized (editor.lock) {
                            // At most one flip runs per frame, and horizontal wins; a pending
                            // vertical request is handled on a later frame once the horizontal
                            // flag is cleared.
                            if (AppSettings.instance.flipHorizontalRequested) {
                                editor.flipCells(true);
                                AppSettings.instance.flipHorizontalRequested = false;
                            } else if (AppSettings.instance.flipVerticalRequested) {
                                editor.flipCells(false);
                                AppSettings.instance.flipVerticalRequested = false;
                            }

                            // Flush pending points every few frames
                            if (editor.framesSinceFlush > 3) {
                                // The counter climbs 1, 2, 3, 4 and resets on the next frame, so
                                // points are flushed about every fifth frame, and only while a
                                // drag has collected points.
                                editor.framesSinceFlush = 0;
                                if (editor.pendingPoints.size > 0 && editor.dragging) {
                                    editor.refreshCells();
                                    editor.pendingPoints.clear();
                                    editor.dragging = false;
                                }
                            } else {
                                ++editor.framesSinceFlush;
                            }
                        }

                        // Update minimap
                        if (AppSettings.instance.minimapVisible) {
                            // notifyRenderers is called once each time the current layer differs
                            // from the editor's active layer, not on every frame.
                            ObjectTileLayer previousLayer = editor.activeLayer;
                            if (previousLayer != layerGroup.getLayer(layerGroup.currentIndex)) {
                                editor.activeLayer = layerGroup.getLayer(layerGroup.currentIndex);
                                editor.notifyRenderers(1, false);
                            }
                        }

                        // Update vertex box visibility
                        if (AppSettings.instance.toolbarLocked) {
                            if (!editor.moveVertexBox.isVisible()) {
                                editor.moveVertexBox.setVisible(true);
                            }
                        } else if (editor.moveVertexBox.isVisible()) {
                            // Leaving an object layer hides and unchecks the vertex box and clears
                            // both vertex flags and the guide lines together, so no vertex editing
                            // continues on another layer type.
                            editor.moveVertexBox.setVisible(false);
                            editor.moveVertexBox.setChecked(false);
                            AppSettings.instance.vertexEditing = false;
                            AppSettings.instance.vertexToolPending = false;
                            editor.guideLines = null;
                        }

                        // A checked vertex box switches vertex editing on. An unchecked box clears
                        // both vertex flags and the guide lines, but only when one of the flags is
                        // still set.
                        if (editor.moveVertexBox.isChecked()) {
                            if (!AppSettings.instance.vertexEditing) {
                                AppSettings.instance.vertexEditing = true;
                            }
                        } else if (AppSettings.instance.vertexEditing || AppSettings.instance.vertexToolPending) {
                            editor.moveVertexBox.setChecked(false);
                            AppSettings.instance.vertexEditing = false;
                            AppSettings.instance.vertexToolPending = false;
                            editor.guideLines = null;
                        }

                        // Hide the vertex box on layers of type 1
                        ObjectTileLayer currentLayer = layerGroup.getLayer(layerGroup.currentIndex);
                        // The else branch re-shows a hidden vertex box only while vertex editing
                        // is still on.
                        if (currentLayer != null && currentLayer.layerType == 1) {
                            if (editor.moveVertexBox.isVisible()) {
                                editor.moveVertexBox.setVisible(false);
                                AppSettings.instance.vertexToolPending = false;
                            }
                        } else if (!editor.moveVertexBox.isVisible() && AppSettings.instance.vertexEditing) {
                            editor.moveVertexBox.setVisible(true);
                        }

                        // Update guide lines
                        TileBounds guides = editor.guideLines;
                        // For the right and then the down guide point: the point's direction from
                        // the origin is found; if the guides do not contain the point in that
                        // direction, it is moved by one tile step; then that guide's bounds are
                        // placed at it.
                        if (guides != null && AppSettings.instance.vertexToolPending) {
                            Vector2 origin = guides.origin;
                            Vector2 rightPoint = guides.rightPoint;
                            int rightDir = TileBounds.compareDirection(origin, rightPoint);
                            
                            if (!guides.containsAt(rightPoint.x, rightPoint.y, rightDir)) {
                                TileBounds.applyDirection(rightDir, origin, rightPoint, guides.tileSize);
                            }
                            TileBounds.positionBounds(rightDir, rightPoint, guides.rightBounds);

                            Vector2 downPoint = guides.downPoint;
                            int downDir = TileBounds.compareDirection(origin, downPoint);
                            
                            if (!guides.containsAt(downPoint.x, downPoint.y, downDir)) {
                                TileBounds.applyDirection(downDir, origin, downPoint, guides.tileSize);
                            }
                            TileBounds.positionBounds(downDir, downPoint, guides.downBounds);
                        }
                    }
            }

            // Toggle button "1" once after the screen is shown
            if (!layersInitialized) {
                // Setting the flag first makes this a single flip per show or per
                // clearPendingToggles; button "1" is the grid tool, so it starts in its checked
                // look.
                layersInitialized = true;
                ImageButton button = (ImageButton) this.buttonsByName.get("1");
                flipToggle(button, this.toggleStates);
            }

            // ==================== TILESET PALETTE UPDATES ====================
            TilesetPalette palette = mapState.palette;
            // Removes every tile button whose id is not in the palette's current selection. An
            // empty selection clears all buttons, while a null selection leaves them as they are;
            // either way the pending flag is cleared afterwards.
            if (palette.refreshPending) {
                Array selectedTiles = palette.getSelectedTiles();
                
                if (selectedTiles != null) {
                    if (selectedTiles.size > 0) {
                        ButtonGroup buttonGroup = this.tileGroup;
                        Array buttonArray = buttonGroup.getButtons();
                        
                        for (int i = 0; i < buttonArray.size; ++i) {
                            ImageButton button = (ImageButton) buttonArray.get(i);
                            int tileId = Integer.parseInt(button.getName());
                            boolean found = false;
                            
                            Iterator<StaticTiledMapTile> iterator = selectedTiles.iterator();
                            while (iterator.hasNext()) {
                                StaticTiledMapTile mapTile = iterator.next();
                                if (tileId == mapTile.getId()) {
                                    found = true;
                                    break;
                                }
                            }
                            
                            if (!found) {
                                buttonArray = buttonGroup.getButtons();
                                
                                for (int j = 0; j < buttonArray.size; ++j) {
                                    ImageButton child = (ImageButton) buttonArray.get(j);
                                    if (Integer.parseInt(child.getName()) == tileId) {
                                        // The button leaves the group and the table, and its cell
                                        // is reset so the table does not keep the old slot's
                                        // settings.
                                        buttonGroup.remove(child);
                                        Cell childCell = tilesetTable.getCell(child);
                                        tilesetTable.removeActor(child);
                                        childCell.reset();
                                        
                                        ImageButtonStyle style = child.getStyle();
                                        Drawable upDrawable = style.up;
                                        Drawable downDrawable = style.checked;
                                        
                                        // The animated drawables drop their frame and duration
                                        // references so the removed button holds on to none of
                                        // them.
                                        if (upDrawable instanceof TimedFrameDrawable) {
                                            ((TimedFrameDrawable)upDrawable).currentRegion = null;
                                            ((TimedFrameDrawable)upDrawable).regions = null;
                                            ((TimedFrameDrawable)upDrawable).durations = null;
                                        }
                                        
                                        if (downDrawable instanceof TimedFrameDrawable) {
                                            ((TimedFrameDrawable)downDrawable).currentRegion = null;
                                            ((TimedFrameDrawable)downDrawable).regions = null;
                                            ((TimedFrameDrawable)downDrawable).durations = null;
                                        }
                                    }
                                }
                                --i;// the next button moved into this place
                            }
                        }
                    } else {
                        clearTileButtons();
                    }
                }
                palette.refreshPending = false;
            }

            // Handle tile addition based on mode
            if (palette.cacheValid) {
                // The first two branches do the same thing, so the net rule is: with show-all on,
                // every selected tile gets a button; otherwise only the latest overlay tile does.
                if (!AppSettings.instance.paintMode && !AppSettings.instance.showAllTiles) {
                    addLastTile(palette);
                } else if (AppSettings.instance.paintMode && !AppSettings.instance.showAllTiles) {
                    addLastTile(palette);
                } else if (AppSettings.instance.showAllTiles) {
                    addTilesFromLayer(palette);
                }
            }

            // Reinitialize palette
            if (palette.initialized) {
                // A palette reinitialisation rebuilds the strip from scratch, then the flag is
                // cleared so this runs once per request.
                clearTileButtons();
                addTilesFromLayer(palette);
                palette.initialized = false;
            }

            // Update tileset pane visibility
            if (!tilesetTable.hasChildren()) {
                // The strip and its settings flag follow whether the table has any buttons, and
                // both change only on a transition.
                if (tilesetPane.isVisible()) {
                    tilesetPane.setVisible(false);
                    AppSettings.instance.tilesetPanelVisible = false;
                }
            } else if (!tilesetPane.isVisible()) {
            	tilesetPane.setVisible(true);
                AppSettings.instance.tilesetPanelVisible = true;
            }

            // Update layer lock button visibility
            if (layer != null) {
                if (layer.layerType == 2) {
                    if (!layerLockButton.isVisible()) {
                        layerLockButton.setVisible(true);
                        // The lock button is placed 150 px left of the object strip's right end,
                        // but only at the moment it becomes visible.
                        layerLockButton.setX(rightPane.getX() + rightPane.getWidth() - layerLockButton.getWidth() - 150.0F);
                    }
                } else {
                    if (layerLockButton.isVisible()) {
                        layerLockButton.setVisible(false);
                    }
                }
            }

            // ==================== TILESET BUTTONS HANDLING ====================
            if (tilesetPane.isVisible()) {
                if (!previousTilesetButton.isVisible()) {
                    previousTilesetButton.setVisible(true);
                    nextTilesetButton.setVisible(true);
                }
            } else if (previousTilesetButton.isVisible()) {
                // When the tile strip disappears, the navigation buttons hide with it, the full
                // tileset palette is opened and a "select_any_tile" status is shown; the check on
                // the button's visibility makes this happen once per transition.
                previousTilesetButton.setVisible(false);
                nextTilesetButton.setVisible(false);
                AppSettings.instance.showTileset = true;
                ResolverProvider resolver = mapState.host.activity;
                String message = mapState.textBundle.get("select_any_tile");
                ((MainActivity)resolver).showStatus(message, true, false);
            }

            // Position tileset navigation buttons
            if (previousTilesetButton.isVisible()) {
                // The buttons sit 10 × scale above the layer-name box, the next one 15 × scale to
                // the right of the previous. For example, box (490, 0, 140, 50) at scale 2 puts
                // previous at (490, 70) and, if it is 64 px wide, next at x 584.
                Rectangle bounds = tileBounds;
                float xPos = bounds.x;
                float yPos = bounds.y + bounds.height + AppSettings.instance.scale * 10.0F;
                previousTilesetButton.setPosition(xPos, yPos);
                float spacing = AppSettings.instance.scale * 15.0F;
                nextTilesetButton.setPosition(xPos + previousTilesetButton.getWidth() + spacing, previousTilesetButton.getY());
                
                float totalWidth = previousTilesetButton.getWidth() + nextTilesetButton.getWidth() + spacing;
                float totalHeight = previousTilesetButton.getHeight();
                
                Rectangle buttonsBounds = this.tileButtonsBounds;
                if (buttonsBounds.x != xPos || buttonsBounds.y != yPos || buttonsBounds.width != totalWidth || buttonsBounds.height != totalHeight) {
                    buttonsBounds.set(xPos, yPos, totalWidth, totalHeight);
                }
            }

            // ==================== LAYER CONTROL BUTTONS ====================
            Rectangle bounds = tileBounds;
            if (bounds != null && layerSingleBounds != null) {
                // The single/stack button sits 15 × scale left of the name box at the bottom edge.
                // For example, 490 − 30 − 64 gives x 396.
                float xPos = bounds.getX() - AppSettings.instance.scale * 15.0F - layerSingleBounds.getWidth();
                layerSingleBounds.setPosition(xPos, 0.0F);
            }

            // Handle layer mode toggle
            if (layerSingleBounds.contains(touchX, touchY)) {
                // A tap switches single to stack and any other value to single, keeping
                // AppSettings.singleLayerView in step and reporting the new mode as a status
                // message.
                if (layerMode == 1) {
                    layerMode = 2;
                    AppSettings.instance.singleLayerView = false;
                    ((MainActivity)mapState.host.activity).showStatus("Layers visibility - STACK", false, false);
                } else {
                    layerMode = 1;
                    AppSettings.instance.singleLayerView = true;
                    ((MainActivity)mapState.host.activity).showStatus("Layers visibility - SINGLE", false, false);
                }
            }

            // Position visibility button
            if (layerSingleBounds != null && layerVisibleBounds != null) {
                // The eye button goes a further 15 × scale left of the mode button. For example,
                // 396 − 30 − 64 gives x 302.
                float xPos = layerSingleBounds.getX() - AppSettings.instance.scale * 15.0F - layerVisibleBounds.getWidth();
                layerVisibleBounds.setPosition(xPos, 0.0F);
            }

            // Handle layer visibility toggle
            if (layer != null) {
                // Recomputed from the layer each frame, so a visibility change made elsewhere
                // shows on the icon; a tap then inverts both the layer and the state and reports
                // it.
                layerVisibilityState = layer.isVisible() ? 1 : 2;
                
                if (layerVisibleBounds.contains(touchX, touchY)) {
                    String layerName = layer.getName();
                    ResolverProvider resolver = mapState.host.activity;
                    
                    if (layerVisibilityState == 2) {
                        layer.setVisible(true);
                        layerVisibilityState = 1;
                        ((MainActivity)resolver).showStatus(nB.b(layerName, " - layer is VISIBLE"), false, false);
                    } else {
                        layer.setVisible(false);
                        layerVisibilityState = 2;
                        ((MainActivity)resolver).showStatus(nB.b(layerName, " - layer is INVISIBLE"), false, false);
                    }
                }
            }

            // Touching the layer name label switches to the next layer
            Array tileArray = this.tileGroup.getButtons();
            if (tileArray != null) {
                tileArray.shrink();
                
                // Tapping the name box moves to the next layer and turns off copy, paste, erase
                // and fill, unless input is locked.
                if (tileBounds.contains(touchX, touchY) && !AppSettings.instance.inputLocked) {
                    layerGroup.advanceIndex();
                    resetToggles();
                }
            }

            // Handle layer lock toggle
            if (lockBounds.contains(touchX, touchY)) {
                ObjectTileLayer activeLayer = layerGroup.getLayer(layerGroup.currentIndex);
                // The hit area comes from where the lock icon was drawn on the previous frame.
                activeLayer.locked = !activeLayer.locked;
            }

            // ==================== PERIODIC TASK ====================
            if (session.lastTime == 0L) {
                // The first map-loaded frame only starts the clock, so the first run waits a full
                // interval.
                session.lastTime = System.currentTimeMillis();
            }

            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - session.lastTime;

            // Interval depends on the session flag
            if (session.dirChecked == true && session.autosaveInterval != 120000L) {
                // The intervals are in milliseconds: 120000 is two minutes when dirChecked is set
                // and 300000 is five minutes otherwise, and the value is only rewritten when it
                // differs.
                session.autosaveInterval = 120000L;
            } else if (session.dirChecked == false && session.autosaveInterval != 300000L) {
                session.autosaveInterval = 300000L;
            }

            if (timeDiff >= session.autosaveInterval) {
                // The clock restarts even if the task is skipped because a save is busy, so a
                // skipped run waits another full interval.
                session.lastTime = System.currentTimeMillis();

                if (AppSettings.instance.mapLoaded && !AppSettings.instance.saveBusy) {
                    MainActivity activity = (MainActivity)session.activity;
                    activity.getClass();
                    // The task runs on a new thread each time so render never waits for it.
                    new Thread(new TaskRunnable(4, activity)).start();

                    // The counter rises by one per run. On the sixth run it has reached 5, so
                    // message 3 goes to the activity's handler and the count restarts; this
                    // repeats every six runs.
                    if (session.autosaveCount >= 5) {
                        activity.handler.sendEmptyMessage(3);
                        session.autosaveCount = 0;
                    } else {
                        ++session.autosaveCount;
                    }
                }
            }
        }
        
        // ==================== TUTORIAL STEP HANDLING ====================
        if(AppSettings.instance.tutorialStarted) {
            SpatialAudioController controller = MapState.instance.tutorial;
            TutorialStep currentStep = (TutorialStep) controller.handle;
            
            if (currentStep != null) {
                currentStep.update();
                // The handle is read again after update, since update may have replaced it.
                TutorialStep step = (TutorialStep) controller.handle;
                
                if (step.finished) {
                    if (!step.timedOut) {
                        if (controller.enabled) {
                            // A step that finished without timing out, while the controller is
                            // enabled, is replaced by the next step. The chain goes new map, add
                            // tileset, working with layer, edit layer, edit object layer, copy and
                            // paste, then ends the tutorial. Each new step gets the controller's
                            // stage and skin.
                            if (step instanceof NewMapStep) {
                                Skin sourceSkin = (Skin) controller.target;
                                Stage targetStage = (Stage) controller.executor;
                                controller.handle = new AddTilesetStep(targetStage, sourceSkin);
                            } else if (step instanceof AddTilesetStep) {
                                Skin sourceSkin = (Skin) controller.target;
                                Stage targetStage = (Stage) controller.executor;
                                controller.handle = new WorkingWithLayerStep(targetStage, sourceSkin);
                            } else if (step instanceof WorkingWithLayerStep) {
                                Skin sourceSkin = (Skin) controller.target;
                                Stage targetStage = (Stage) controller.executor;
                                controller.handle = new EditLayerStep(targetStage, sourceSkin);
                            } else if (step instanceof EditLayerStep) {
                                Skin sourceSkin = (Skin) controller.target;
                                Stage targetStage = (Stage) controller.executor;
                                controller.handle = new EditObjectLayerStep(targetStage, sourceSkin);
                            } else if (step instanceof EditObjectLayerStep) {
                                Skin sourceSkin = (Skin) controller.target;
                                Stage targetStage = (Stage) controller.executor;
                                controller.handle = new CopyPasteStep(targetStage, sourceSkin);
                            } else if (step instanceof CopyPasteStep) {
                                controller.handle = null;
                                AppSettings.instance.tutorialStarted = false;
                            }
                        } else {
                            // A disabled controller or a timed-out step drops the handle; on the
                            // next frame the null handle clears tutorialStarted.
                            controller.handle = null;
                        }
                    } else {
                        controller.handle = null;
                    }
                }
            } else if (AppSettings.instance.tutorialStarted) {
                AppSettings.instance.tutorialStarted = false;
            }
        }
        
        // ==================== RENDERING ====================
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        // Draw background (always visible)
        Gdx.gl.glEnable(GL20.GL_TEXTURE_2D);
        camera.update();
        // The screen camera centres on half the screen size, so the background and status row use
        // screen pixels with the origin at bottom left.
        batch.setProjectionMatrix(camera.combined);
        
        // SpriteBatch.begin throws if the batch is already drawing, hence the check.
        if (!batch.isDrawing()) {
            batch.begin();
        }
        batch.draw(backgroundTexture, 0, 0, AppSettings.instance.screenWidth, AppSettings.instance.screenHeight);
        batch.end();
        
        // ==================== MAP RENDERING ====================
        // Only render map if it's loaded and no overlay is in the way
        if(AppSettings.instance.mapLoaded && !AppSettings.instance.textDialogOpen && 
           !AppSettings.instance.pasteMode && !AppSettings.instance.fillMode && 
           !AppSettings.instance.drawingMode) {
               
        	// Unlike the update block, this draw block still runs during drag and select modes.
        	MapState mapState = MapState.instance;
            MapEditor editor = mapState.editor;
            
            if (editor != null && editor.mapColumns >= 15 && editor.mapRows >= 10 && 
                editor.batch != null && editor.camera != null) {
                    
                editor.batch.setProjectionMatrix(editor.camera.combined);
                editor.shapes.setProjectionMatrix(editor.camera.combined);
                
                // Draw the background image if shown
                if (editor.regionTexture != null && editor.backgroundShown) {
                    editor.batch.begin();
                    editor.batch.draw(editor.regionTexture, editor.bounds.x, editor.bounds.y, 
                                    editor.mapWidthPx, editor.mapHeightPx);
                    editor.batch.end();
                }
                
                // Render layers
                ObjectTileLayer[] layers = mapState.layerGroup.getLayers();
                if (layers != null) {
                    if (!AppSettings.instance.singleLayerView) {
                        // Render all layers in reverse order
                        for (int i = layers.length - 1; i >= 0; --i) {
                            // Layers are drawn from the last index down to index 0, so layer 0
                            // ends up on top.
                            editor.drawLayer(layers[i]);
                        }
                    } else {
                        // Render only current layer
                    	LayerGroup layerGroup = mapState.layerGroup;
                        editor.drawLayer(layerGroup.getLayer(layerGroup.currentIndex));
                    }
                    
                    // Draw grid if enabled 
                    if (editor.settings.showGrid) {
                        editor.shapes.setColor(0.0F, 0.0F, 0.0F, 0.5F);
                        editor.shapes.begin(ShapeRenderer.ShapeType.Line);

                        // Lines step by one tile and include the far edge. For example, a 10-row
                        // map of 32 px tiles is 320 px high and gets 11 horizontal lines at
                        // offsets 0 to 320.
                        int offset;
                        // Horizontal lines
                        for (offset = 0; (float)offset <= editor.mapHeightPx; offset += editor.tileHeight) {
                            editor.shapes.line(editor.bounds.x, editor.bounds.y + (float)offset, 
                                             editor.bounds.x + editor.mapWidthPx, editor.bounds.y + (float)offset);
                        }
                        
                        // Vertical lines
                        for (offset = 0; (float)offset <= editor.mapWidthPx; offset += editor.tileWidth) {
                            editor.shapes.line(editor.bounds.x + (float)offset, editor.bounds.y,
                                             editor.bounds.x + (float)offset, editor.bounds.y + editor.mapHeightPx);
                        }
                        
                        editor.shapes.end();
                    }
                    
                    // Draw border if grid not enabled
                    if (!AppSettings.instance.showGrid) {
                        // Without the grid, a yellow outline of the map bounds is drawn instead.
                        editor.shapes.begin(ShapeRenderer.ShapeType.Line);
                        editor.shapes.setColor(Color.YELLOW);
                        editor.shapes.rect(editor.bounds.x, editor.bounds.y, editor.bounds.width, editor.bounds.height);
                        editor.shapes.end();
                    }
                }
                
                // Draw selection cursor
                int startX;
                int startY;
                int endX;
                int endY;
                // The four corners are copied under the editor's lock so they all come from the
                // same selection update.
                synchronized(editor.lock) {
                    startX = editor.selection[0];
                    startY = editor.selection[1];
                    endX = editor.selection[2];
                    endY = editor.selection[3];
                }
                    
                if (startY != -1 && endY != -1) {
                    // Pending points are rebuilt from the selection on every frame, and a cursor
                    // is drawn at each selected cell.
                    editor.pendingPoints.clear();
                    
                    // Walk the selection from its start corner
                    if (endX >= startX && endY >= startY) {
                        // The four branches walk from the start corner toward the end corner in
                        // whichever direction the drag went. For example, start (5, 2) to end (3,
                        // 4) takes the second branch and covers columns 5, 4, 3 for rows 2, 3, 4,
                        // nine cells in all. Equal coordinates fall into the first branch that
                        // matches.
                        int colSize = endX - startX + 1;
                        int rowSize = endY - startY + 1;
                        
                        for (int y = 0; y < rowSize; ++y) {
                            for (int x = 0; x < colSize; ++x) {
                                int col = x + startX;
                                int row = y + startY;
                                editor.addPoint(col, row);
                                editor.drawCursor((float)(col * editor.tileWidth) + editor.bounds.x, 
                                               (float)(row * editor.tileHeight) + editor.bounds.y);
                            }
                        }
                    } else if (endX <= startX && endY >= startY) {
                        int colSize = startX - endX + 1;
                        int rowSize = endY - startY + 1;
                        
                        for (int y = 0; y < rowSize; ++y) {
                            for (int x = 0; x < colSize; ++x) {
                                int col = startX - x;
                                int row = y + startY;
                                editor.addPoint(col, row);
                                editor.drawCursor((float)(col * editor.tileWidth) + editor.bounds.x, 
                                               (float)(row * editor.tileHeight) + editor.bounds.y);
                            }
                        }
                    } else if (endX >= startX && endY <= startY) {
                        int colSize = endX - startX + 1;
                        int rowSize = startY - endY + 1;
                        
                        for (int y = 0; y < rowSize; ++y) {
                            for (int x = 0; x < colSize; ++x) {
                                int col = x + startX;
                                int row = startY - y;
                                editor.addPoint(col, row);
                                editor.drawCursor((float)(col * editor.tileWidth) + editor.bounds.x, 
                                               (float)(row * editor.tileHeight) + editor.bounds.y);
                            }
                        }
                    } else if (endX <= startX && endY <= startY) {
                        int colSize = startX - endX + 1;
                        int rowSize = startY - endY + 1;
                        
                        for (int y = 0; y < rowSize; ++y) {
                            for (int x = 0; x < colSize; ++x) {
                                int col = startX - x;
                                int row = startY - y;
                                editor.addPoint(col, row);
                                editor.drawCursor((float)(col * editor.tileWidth) + editor.bounds.x, 
                                               (float)(row * editor.tileHeight) + editor.bounds.y);
                            }
                        }
                    }
                }
                
                // Draw minimap if enabled
                if (AppSettings.instance.minimapVisible) {
                    MiniMapOverlay overlay = editor.overlay;
                    ArrayMap cacheMap = overlay.textureCache;
                    int cacheCount = cacheMap.size;
                    Rectangle rectangle = overlay.minimapBounds;
                    Camera minimapCamera = overlay.camera;
                    
                    // The cached minimap texture is drawn only when the cache holds an entry named
                    // after the current layer; the borders and crosshair are drawn either way.
                    if (cacheCount != 0) {
                        // Get current layer name
                    	LayerGroup layerGroup = mapState.layerGroup;
                        String layerName = layerGroup.getLayer(layerGroup.currentIndex).getName();
                        
                        if (layerName != null && cacheMap.containsKey(layerName)) {
                            // Draw cached texture
                            Texture texture = (Texture) cacheMap.get(layerName);
                            overlay.batch.setProjectionMatrix(minimapCamera.combined);
                            overlay.batch.begin();
                            overlay.batch.draw(texture, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
                            overlay.batch.end();
                        }
                    }
                    
                    // Draw borders and crosshair
                    overlay.shapeRenderer.setProjectionMatrix(minimapCamera.combined);
                    overlay.shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
                    overlay.shapeRenderer.setColor(Color.BLACK);
                    MapUtil.drawBorderRects(overlay.shapeRenderer, rectangle, 3);
                    overlay.shapeRenderer.setColor(Color.RED);
                    MapUtil.drawBorderRects(overlay.shapeRenderer, overlay.viewport, 5);
                    
                    Vector2 center = overlay.centerOf(overlay.viewport);
                    overlay.shapeRenderer.setColor(Color.RED);
                    // Three parallel lines each way, one pixel apart, make a cross three pixels
                    // thick and 20 pixels long at the viewport's centre.
                    overlay.shapeRenderer.line(center.x - 10.0F, center.y + 1.0F, center.x + 10.0F, center.y + 1.0F);
                    overlay.shapeRenderer.line(center.x - 10.0F, center.y, center.x + 10.0F, center.y);
                    overlay.shapeRenderer.line(center.x - 10.0F, center.y - 1.0F, center.x + 10.0F, center.y - 1.0F);
                    overlay.shapeRenderer.line(center.x - 1.0F, center.y - 10.0F, center.x - 1.0F, center.y + 10.0F);
                    overlay.shapeRenderer.line(center.x, center.y - 10.0F, center.x, center.y + 10.0F);
                    overlay.shapeRenderer.line(center.x + 1.0F, center.y - 10.0F, center.x + 1.0F, center.y + 10.0F);
                    overlay.shapeRenderer.end();
                }
            }
        }
        
        // ==================== TILESET PALETTE RENDERING ====================
        if (AppSettings.instance.showTileset) {
        	MapState mapState = MapState.instance;
            // With no tilesets the palette overlay cannot show anything, so its flag is switched
            // off instead.
            if (mapState.tilesets.getTilesetCount() > 0) {
                mapState.palette.render(delta);
            } else {
                AppSettings.instance.showTileset = false;
            }
        }
        
        // ==================== UI RENDERING ====================
        LayerGroup layerGroup = MapState.instance.layerGroup;
        ObjectTileLayer layer = layerGroup.getLayer(layerGroup.currentIndex);
        
        if (layer != null && AppSettings.instance.mapLoaded) {
            // Ends any drawing left open so the begin below does not throw.
            if (batch.isDrawing()) {
                batch.end();
            }
            
            batch.begin();
            drawCoordinates();
            
            // Draw lock button
            TextureRegion lockRegion = layer.locked ? layerLockRegion : layerUnlockRegion;
            // The lock icon goes 50 × scale left of the column digits, and its drawn rectangle
            // becomes the next frame's tap area.
            coordPos.x -= AppSettings.instance.scale * 50.0F;
            int regionWidth = lockRegion.getRegionWidth();
            int regionHeight = lockRegion.getRegionHeight();
            
            batch.draw(lockRegion, coordPos.x, 0, regionWidth, regionHeight);
            drawWord("tool_lock", lockRegion, coordPos.x, 0);
            
            synchronized(lock) {
                lockBounds.set(coordPos.x, 0.0F, (float)regionWidth, (float)regionHeight);
            }
            
            batch.end();
            
            // Draw layer name
            String layerName = layer.getName();
            layout.setText(font, layerName);
            // The name sits 32 px left of the lock icon, and its baseline height matches the
            // coordinates'.
            float textX = coordPos.x - (32.0F + layout.width);
            float textY = labelPos.y;
            
            // The batch was ended just before this because the background box uses the shape
            // renderer, and the batch is begun again right after for the text and icons.
            drawLabelBackground(textX, textY, layout.width, layout.height, layout);
            batch.begin();
            
            layerName = layer.getName();
            // An empty name still gets its padded background box, but no text is drawn.
            if (layerName.length() > 0) {
                font.draw(batch, layerName, textX, textY + 5.0F);
            }
            
            // Draw layer mode button
            float modeX = layerSingleBounds.x;
            float modeY = layerSingleBounds.y;
            TextureRegion modeRegion = null;
            
            switch(Direction.ordinal(layerMode)) {
                case 0:
                    modeRegion = layerSingleRegion;
                    break;
                case 1:
                    modeRegion = layerStackRegion;
                    break;
            }
            batch.draw(modeRegion, modeX, modeY);
            // The text under each icon follows whichever region was chosen, so icon and word
            // always agree.
            drawWord(modeRegion == layerSingleRegion ? "tool_single" : "tool_stack", modeRegion, modeX, modeY);
            
            // Draw visibility button
            modeX = layerVisibleBounds.x;
            modeY = layerVisibleBounds.y;
            modeRegion = null;
            
            switch(Direction.ordinal(layerVisibilityState)) {
                case 0:
                    modeRegion = layerVisibleRegion;
                    break;
                case 1:
                    modeRegion = layerHiddenRegion;
                    break;
            }
            batch.draw(modeRegion, modeX, modeY);
            drawWord(modeRegion == layerVisibleRegion ? "tool_visible" : "tool_hidden", modeRegion, modeX, modeY);
            batch.end();
            
            // Runs after the eye button has been placed this frame, so the tile strip's width uses
            // the current layout.
            updateScrollWidth();
        }
        
        // ==================== HANDLE DRAWING ====================
        if (!AppSettings.instance.leftPaneShown || !AppSettings.instance.rightPaneShown) {
            // A handle is drawn only for a side pane that is hidden; the batch is opened once for
            // both.
            batch.begin();
            
            if (!AppSettings.instance.leftPaneShown) {
                batch.draw(showLeftHandleRegion, leftHandleBounds.x, leftHandleBounds.y);
                drawWord("tool_show", showLeftHandleRegion, leftHandleBounds.x, leftHandleBounds.y);
            }
            
            if (!AppSettings.instance.rightPaneShown) {
                drawCornerIcon();
            }
            
            batch.end();
        }
        
        // ==================== STAGE UPDATE AND DRAW ====================
        stage.act(delta);
        // Drawn after all batch and shape output, so panes and buttons sit above the map and the
        // status row.
        stage.draw();
    }

    @Override
    public final void resize(int width, int height)
    {
        // The stage only takes the new screen size, while the palette's viewport is fully updated
        // and its camera re-centred.
        this.stage.getViewport().setScreenSize(width, height);
        MapState.instance.palette.stage.getViewport().update(width, height, true);
    }

    @Override
    public final void resume() {

        // The label is refreshed only when the dialog exists.
        if(this.infoDialog != null) {
            this.infoLabel.setText(((MainActivity)MapState.instance.host.activity).fileName);
        }
    }

    @Override
    public final void show() {
        // Each show starts in stacked view with the layer shown as visible.
        this.layerMode = 2;
        this.layerVisibilityState = 1;
        if (this.batch != null) this.stage = new Stage(this.stage.getViewport());// Shown again: hide disposed the stage
        // The gesture detector is added first, so the multiplexer offers each event to it before
        // the touch handler and stops at the first one that handles it.
        GestureDetector gestureDetector = new GestureDetector(new MapGestureListener());
        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(gestureDetector);
        inputMultiplexer.addProcessor(new TouchInputHandler(this));
        // Created fresh on each show because hide disposes it.
        this.shapeRenderer = new ShapeRenderer();// Create shapeRenderer for drawing rectangles
        this.layersInitialized = false;// Set layers as not initialized
        Locale locale = Locale.getDefault();
        String language = locale.toString();
        String languageCode = "en";// Default to English
        
        // Takes the language part of the locale string. For example, "de_DE" gives "de", and "fr",
        // which has no underscore, is kept whole. Any language other than German or French falls
        // back to the English font and skin.
        int separatorIndex = language.indexOf('_');// Extract language code from locale
        if (separatorIndex < 0) separatorIndex = language.length();// a locale with a language only
        if (separatorIndex >= 0) {
            languageCode = language.substring(0, separatorIndex);
        }
        
        // Load appropriate font based on language and scale
        if (AppSettings.instance.scale <= 1.5F) {// Small screen font (32px)
            // Scale 1.5 or below uses the 32 px font and skin; a larger scale, such as 2, uses the
            // 64 px files. Font and skin always come from the same language branch.
            switch (languageCode) {
                case "de":// German
                    this.font = new BitmapFont(Gdx.files.internal("data/font/de/de_32px.fnt"));
                    break;
                case "fr":// French
                    this.font = new BitmapFont(Gdx.files.internal("data/font/fr/fr_32px.fnt"));
                    break;
                default:// English (default)
                    this.font = new BitmapFont(Gdx.files.internal("data/font/en/en_32px.fnt"));
                    break;
            }
            
            // Load appropriate skin UI (32px)
            switch (languageCode) {
                case "de":// German
                    skin = new Skin(Gdx.files.internal("data/json/uiskin32px_de.json"));
                    break;
                case "fr":// French
                    skin = new Skin(Gdx.files.internal("data/json/uiskin32px_fr.json"));
                    break;
                default:// English (default)
                    skin = new Skin(Gdx.files.internal("data/json/uiskin32px_en.json"));
                    break;
            }
       
        } else {// Large screen font (64px)
        	
            switch(languageCode) {
                case "de":// German
                    this.font = new BitmapFont(Gdx.files.internal("data/font/de/de_64px.fnt"));
                    break;
                case "fr":// French
                    this.font = new BitmapFont(Gdx.files.internal("data/font/fr/fr_64px.fnt"));
                    break;
                default:// English (default)
                    this.font = new BitmapFont(Gdx.files.internal("data/font/en/en_64px.fnt"));
                    break;
            }
            
            // Load appropriate skin UI (64px)
            switch(languageCode) {
                case "de": // German
                    this.skin = new Skin(Gdx.files.internal("data/json/uiskin64px_de.json"));
                    break;
                case "fr": // French
                    this.skin = new Skin(Gdx.files.internal("data/json/uiskin64px_fr.json"));
                    break;
                default: // English (default)
                    this.skin = new Skin(Gdx.files.internal("data/json/uiskin64px_en.json"));
                    break;
            }
        }
        
        this.layout = new GlyphLayout();

        // The camera covers the screen and is centred on its halves, so drawing coordinates match
        // screen pixels from bottom left. The halves use integer division, so a 1081 px width
        // centres at 540.
        this.camera = new OrthographicCamera(AppSettings.instance.screenWidth, AppSettings.instance.screenHeight);
        this.camera.position.set(AppSettings.instance.screenWidth / 2, AppSettings.instance.screenHeight / 2, 0.0F);
        this.batch = new SpriteBatch();
        
        this.coordPos = new Vector2();
        this.labelPos = new Vector2();
        // The menu strips are rebuilt from the current screen size on every show.
        this.menuLeftBounds = new Rectangle(0.0F, 0.0F, AppSettings.instance.scale * 64.0F, (float) AppSettings.instance.screenHeight);
        this.menuRightBounds = new Rectangle((float) AppSettings.instance.screenWidth - AppSettings.instance.scale * 64.0F, 0.0F, AppSettings.instance.scale * 64.0F, (float) AppSettings.instance.screenHeight);
        this.infoLabel = new Label("", this.skin);
        this.backgroundTexture = new Texture(Gdx.files.internal("data/texture/screen/background.jpg"), false);
        // Every button texture is loaded through MapUtil.loadScaledTexture and each one must be
        // freed in hide.
        this.showGridUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_up_showgrid.png"));
        this.showGridCheckedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_chk_showgrid.png"));
        this.eraseUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_up_erase.png"));
        this.eraseCheckedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_chk_erase.png"));
        this.addSetUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_up_addset.png"));
        this.addSetCheckedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_chk_addset.png"));
        this.showSetsUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_up_showsets.png"));
        this.showSetsCheckedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_chk_showsets.png"));
        this.layersUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_up_layers.png"));
        this.layersCheckedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_chk_layers.png"));
        this.mapMenuReleasedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/map_menu_released.png"));
        this.mapMenuPressedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/map_menu_pressed.png"));
        this.saveUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_up_save.png"));
        this.saveCheckedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_chk_save.png"));
        this.openUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_up_open.png"));
        this.openCheckedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_chk_open.png"));
        this.eyeOpenedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/eye_opened.png"));
        this.eyeClosedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/eye_closed.png"));
        this.layerLockTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/layer_lock.png"));
        this.layerUnlockTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/layer_unlock.png"));
        this.helpUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_up_help.png"));
        this.helpCheckedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_chk_help.png"));
        this.undoTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_undo.png"));
        this.undoCheckedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_chk_undo.png"));
        this.redoTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_redo.png"));
        this.redoCheckedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_chk_redo.png"));
        this.moveUpUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_moveUpImageUp.png"));
        this.moveUpDownTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_moveUpImageDown.png"));
        this.moveDownUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_moveDownImageUp.png"));
        this.moveDownDownTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_moveDownImageDown.png"));
        this.showTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/show.png"));
        this.hideTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/hide.png"));
        this.copyUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/copy.png"));
        this.copyPressedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/copy_pressed.png"));
        this.pasteUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/paste.png"));
        this.pastePressedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/paste_pressed.png"));
        this.flipVerticalPressedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/flip_vertical_pressed.png"));
        this.flipVerticalReleasedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/flip_vertical_released.png"));
        this.flipHorizontalPressedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/flip_horizontal_pressed.png"));
        this.flipHorizontalReleasedTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/flip_horizontal_released.png"));
        this.rectangleUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/object_rectangle_up.png"));
        this.pointUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/object_point_up.png"));
        this.ellipseUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/object_ellipse_up.png"));
        this.polygonUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/object_polygon_up.png"));
        this.polylineUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/object_polyline_up.png"));
        this.textUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/object_text_up.png"));
        this.textureUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/object_texture_up.png"));
        this.rectangleDownTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/object_rectangle_down.png"));
        this.pointDownTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/object_point_down.png"));
        this.ellipseDownTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/object_ellipse_down.png"));
        this.polygonDownTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/object_polygon_down.png"));
        this.polylineDownTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/object_polyline_down.png"));
        this.textDownTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/object_text_down.png"));
        this.textureDownTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/object_texture_down.png"));
        this.bucketFillUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_up_bucked_fill.png"));
        this.bucketFillDownTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_down_bucked_fill.png"));
        this.recenterUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_recenter_up.png"));
        this.recenterDownTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_recenter_down.png"));
        this.nextTilesetUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/nextTilesetUp.png"));
        this.nextTilesetDownTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/nextTilesetDown.png"));
        this.previousTilesetUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/previouseTilesetUp.png"));
        this.previousTilesetDownTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/previouseTilesetDown.png"));
        this.minimapUpTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_up_show_minmap.png"));
        this.minimapDownTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/bt_down_show_minmap.png"));
        this.layerSingleTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/layer_single.png"));
        this.layerStackTexture = MapUtil.loadScaledTexture(Gdx.files.internal("data/texture/menu/button/layer_stack.png"));
        // The hide region and the right handle's region share the hide texture, and the left and
        // right show regions share the show texture; disposing one texture affects both regions
        // built on it.
        this.layerLockRegion = new TextureRegion(this.layerLockTexture);
        this.layerUnlockRegion = new TextureRegion(this.layerUnlockTexture);
        this.showLeftHandleRegion = new TextureRegion(this.showTexture);
        this.hideRegion = new TextureRegion(this.hideTexture);
        this.hideRightHandleRegion = new TextureRegion(this.hideTexture);
        this.showRightHandleRegion = new TextureRegion(this.showTexture);
        this.helpRegion = new TextureRegion(this.helpUpTexture);
        this.mapMenuRegion = new TextureRegion(this.mapMenuReleasedTexture);
        this.layersRegion = new TextureRegion(this.layersUpTexture);
        this.showGridRegion = new TextureRegion(this.showGridUpTexture);
        this.copyRegion = new TextureRegion(this.copyUpTexture);
        this.pasteRegion = new TextureRegion(this.pasteUpTexture);
        this.addSetRegion = new TextureRegion(this.addSetUpTexture);
        this.saveRegion = new TextureRegion(this.saveUpTexture);
        this.openRegion = new TextureRegion(this.openUpTexture);
        this.helpCheckedRegion = new TextureRegion(this.helpCheckedTexture);
        this.mapMenuPressedRegion = new TextureRegion(this.mapMenuPressedTexture);
        this.layersCheckedRegion = new TextureRegion(this.layersCheckedTexture);
        this.showGridCheckedRegion = new TextureRegion(this.showGridCheckedTexture);
        this.copyPressedRegion = new TextureRegion(this.copyPressedTexture);
        this.pastePressedRegion = new TextureRegion(this.pastePressedTexture);
        this.addSetCheckedRegion = new TextureRegion(this.addSetCheckedTexture);
        this.saveCheckedRegion = new TextureRegion(this.saveCheckedTexture);
        this.openCheckedRegion = new TextureRegion(this.openCheckedTexture);
        this.eraseRegion = new TextureRegion(this.eraseUpTexture);
        this.bucketFillRegion = new TextureRegion(this.bucketFillUpTexture);
        this.showSetsRegion = new TextureRegion(this.showSetsUpTexture);
        this.undoRegion = new TextureRegion(this.undoTexture);
        this.redoRegion = new TextureRegion(this.redoTexture);
        this.flipVerticalReleasedRegion = new TextureRegion(this.flipVerticalReleasedTexture);
        this.flipHorizontalReleasedRegion = new TextureRegion(this.flipHorizontalReleasedTexture);
        this.recenterRegion = new TextureRegion(this.recenterUpTexture);
        this.minimapRegion = new TextureRegion(this.minimapUpTexture);
        this.eraseCheckedRegion = new TextureRegion(this.eraseCheckedTexture);
        this.bucketFillDownRegion = new TextureRegion(this.bucketFillDownTexture);
        this.showSetsCheckedRegion = new TextureRegion(this.showSetsCheckedTexture);
        this.undoCheckedRegion = new TextureRegion(this.undoCheckedTexture);
        this.redoCheckedRegion = new TextureRegion(this.redoCheckedTexture);
        this.flipVerticalPressedRegion = new TextureRegion(this.flipVerticalPressedTexture);
        this.flipHorizontalPressedRegion = new TextureRegion(this.flipHorizontalPressedTexture);
        this.recenterDownRegion = new TextureRegion(this.recenterDownTexture);
        this.rectangleObjectRegion = new TextureRegion(this.rectangleUpTexture);
        this.pointObjectRegion = new TextureRegion(this.pointUpTexture);
        this.ellipseObjectRegion = new TextureRegion(this.ellipseUpTexture);
        this.polygonObjectRegion = new TextureRegion(this.polygonUpTexture);
        this.polylineObjectRegion = new TextureRegion(this.polylineUpTexture);
        this.textObjectRegion = new TextureRegion(this.textUpTexture);
        this.textureObjectRegion = new TextureRegion(this.textureUpTexture);
        this.rectangleDownRegion = new TextureRegion(this.rectangleDownTexture);
        this.pointDownRegion = new TextureRegion(this.pointDownTexture);
        this.ellipseDownRegion = new TextureRegion(this.ellipseDownTexture);
        this.polygonDownRegion = new TextureRegion(this.polygonDownTexture);
        this.polylineDownRegion = new TextureRegion(this.polylineDownTexture);
        this.textDownRegion = new TextureRegion(this.textDownTexture);
        this.textureDownRegion = new TextureRegion(this.textureDownTexture);
        this.minimapDownRegion = new TextureRegion(this.minimapDownTexture);
        this.layerSingleRegion = new TextureRegion(this.layerSingleTexture);
        this.layerStackRegion = new TextureRegion(this.layerStackTexture);
        this.layerVisibleRegion = new TextureRegion(this.eyeOpenedTexture);
        this.layerHiddenRegion = new TextureRegion(this.eyeClosedTexture);
        // The maps and lists are cleared before refilling so a second show does not append
        // duplicates. Insertion order is the button order in each pane, and the checked list below
        // must follow the same order.
        ArrayMap leftToolRegions = this.leftToolRegions;
        leftToolRegions.clear();
        leftToolRegions.put("12", this.helpRegion);
        leftToolRegions.put("9", this.mapMenuRegion);
        leftToolRegions.put("8", this.layersRegion);
        leftToolRegions.put("1", this.showGridRegion);
        leftToolRegions.put("17", this.copyRegion);
        leftToolRegions.put("18", this.pasteRegion);
        leftToolRegions.put("6", this.addSetRegion);
        leftToolRegions.put("10", this.saveRegion);
        leftToolRegions.put("11", this.openRegion);
        leftToolRegions.put("15", this.hideRegion);
        Array leftCheckedRegions = this.leftToolCheckedRegions;
        leftCheckedRegions.clear();
        leftCheckedRegions.add(this.helpCheckedRegion);
        leftCheckedRegions.add(this.mapMenuPressedRegion);
        leftCheckedRegions.add(this.layersCheckedRegion);
        leftCheckedRegions.add(this.showGridCheckedRegion);
        leftCheckedRegions.add(this.copyPressedRegion);
        leftCheckedRegions.add(this.pastePressedRegion);
        leftCheckedRegions.add(this.addSetCheckedRegion);
        leftCheckedRegions.add(this.saveCheckedRegion);
        leftCheckedRegions.add(this.openCheckedRegion);
        // The hide button uses the same region in both states.
        leftCheckedRegions.add(this.hideRegion);
        ArrayMap rightToolRegions = this.rightToolRegions;
        rightToolRegions.clear();
        rightToolRegions.put("5", this.eraseRegion);
        rightToolRegions.put("4", this.bucketFillRegion);
        rightToolRegions.put("7", this.showSetsRegion);
        rightToolRegions.put("27", this.minimapRegion);
        rightToolRegions.put("13", this.undoRegion);
        rightToolRegions.put("14", this.redoRegion);
        rightToolRegions.put("2", this.flipVerticalReleasedRegion);
        rightToolRegions.put("3", this.flipHorizontalReleasedRegion);
        rightToolRegions.put("26", this.recenterRegion);
        rightToolRegions.put("16", this.showRightHandleRegion);
        Array rightCheckedRegions = this.rightToolCheckedRegions;
        rightCheckedRegions.clear();
        rightCheckedRegions.add(this.eraseCheckedRegion);
        rightCheckedRegions.add(this.bucketFillDownRegion);
        rightCheckedRegions.add(this.showSetsCheckedRegion);
        rightCheckedRegions.add(this.minimapDownRegion);
        rightCheckedRegions.add(this.undoCheckedRegion);
        rightCheckedRegions.add(this.redoCheckedRegion);
        rightCheckedRegions.add(this.flipVerticalPressedRegion);
        rightCheckedRegions.add(this.flipHorizontalPressedRegion);
        rightCheckedRegions.add(this.recenterDownRegion);
        rightCheckedRegions.add(this.showRightHandleRegion);
        ArrayMap objectRegions = this.objectRegions;
        objectRegions.clear();
        objectRegions.put("19", this.rectangleObjectRegion);
        objectRegions.put("23", this.pointObjectRegion);
        objectRegions.put("20", this.ellipseObjectRegion);
        objectRegions.put("21", this.polygonObjectRegion);
        objectRegions.put("22", this.polylineObjectRegion);
        objectRegions.put("24", this.textObjectRegion);
        objectRegions.put("25", this.textureObjectRegion);
        Array objectRegionArray = this.objectRegionList;
        objectRegionArray.clear();
        objectRegionArray.add(this.rectangleDownRegion);
        objectRegionArray.add(this.pointDownRegion);
        objectRegionArray.add(this.ellipseDownRegion);
        objectRegionArray.add(this.polygonDownRegion);
        objectRegionArray.add(this.polylineDownRegion);
        objectRegionArray.add(this.textDownRegion);
        objectRegionArray.add(this.textureDownRegion);
        // Cleared because registerButtons refills both maps for the newly built panes.
        this.buttonsByName.clear();
        this.toggleStates.clear();
        ImageButton[] buttons = createButtons(leftToolRegions, leftCheckedRegions);

        // Side columns are 74 × scale wide and start 50 × scale above the bottom. For example, on
        // a 1920 × 1080 screen at scale 2, the left column is at (0, 100) sized 148 × 980 and the
        // right column at (1772, 100) with the same size.
        float bottomMargin = AppSettings.instance.scale * 50.0F;
        float scale = AppSettings.instance.scale;
        float paneWidth = scale * 74.0F;
        float screenHeight = (float)AppSettings.instance.screenHeight;
        this.tileListPane = this.createTilePane(0.0F, bottomMargin, paneWidth, screenHeight - bottomMargin, buttons, true);
        // Side columns scroll only vertically; the object strip below cannot scroll at all.
        this.tileListPane.setScrollingDisabled(true, false);
        this.tileListPane.setSmoothScrolling(true);
        // Named so findActor can look the panes up on the stage.
        this.tileListPane.setName("28");
        this.registerButtons(this.tileListPane);
        stage.addActor(this.tileListPane);
        ImageButton[] layerButtons = createButtons(rightToolRegions, rightCheckedRegions);
        float middlePaneX = (float)AppSettings.instance.screenWidth - paneWidth;
        this.middlePane = this.createTilePane(middlePaneX, bottomMargin, paneWidth, screenHeight - bottomMargin, layerButtons, true);
        this.middlePane.setScrollingDisabled(true, false);
        this.middlePane.setSmoothScrolling(true);
        this.middlePane.setName("29");
        this.registerButtons(this.middlePane);
        stage.addActor(this.middlePane);
        // The object strip fills the top band between the two columns. For example, in the same
        // 1920 × 1080 case at scale 2 it sits at (148, 980) and is 1624 wide and 100 high.
        this.rightPane = this.createTilePane(paneWidth, screenHeight - bottomMargin, (float)AppSettings.instance.screenWidth - scale * 148.0F, bottomMargin, createButtons(objectRegions, objectRegionArray), false);
        this.rightPane.setScrollingDisabled(true, true);
        this.rightPane.setSmoothScrolling(false);
        this.rightPane.setName("30");
        // Hidden until render sees a layer of type 2.
        this.rightPane.setVisible(false);
        this.registerButtons(this.rightPane);
        stage.addActor(this.rightPane);
        // Both side panes start on the stage, so no handle is drawn until one is removed.
        AppSettings.instance.leftPaneShown = true;
        AppSettings.instance.rightPaneShown = true;
        
        this.leftHandleBounds = new Rectangle(0.0F, (float) AppSettings.instance.screenHeight - this.showLeftHandleRegion.getRegionHeight(), this.showLeftHandleRegion.getRegionWidth(), this.showLeftHandleRegion.getRegionHeight());
        this.rightHandleBounds = new Rectangle((float) AppSettings.instance.screenWidth - this.hideRightHandleRegion.getRegionWidth(), (float) AppSettings.instance.screenHeight - this.hideRightHandleRegion.getRegionHeight(), this.hideRightHandleRegion.getRegionWidth(), this.hideRightHandleRegion.getRegionHeight());
        // For example, at scale 2 on a 1920 × 1080 screen this band is at (128, 980) and is 1664
        // wide and 120 high.
        this.toolbarBounds = new Rectangle(AppSettings.instance.scale * 64.0F, (float) AppSettings.instance.screenHeight - 50.0F * AppSettings.instance.scale, (float) AppSettings.instance.screenWidth - 128.0F * AppSettings.instance.scale, AppSettings.instance.scale * 60.0F);
        // Empty until updateScrollWidth gives it the tile strip's real width.
        this.scrollBounds = new Rectangle(0.0F, 0.0F, 0.0F, 0.0F);
        this.tilesetBackgroundTexture = new Texture(Gdx.files.internal("data/texture/background_tileset.png"));
        this.tilesetTable = new Table();
        this.tilesetTable.setBackground(new TextureRegionDrawable(new TextureRegion(tilesetBackgroundTexture)));
        this.tilesetPane = new ScrollPane(this.tilesetTable, this.skin);
        // The tile strip scrolls only horizontally and starts with zero width until render sets it
        // from the layer buttons' positions.
        this.tilesetPane.setScrollingDisabled(false, true);
        this.tilesetPane.setupFadeScrollBars(0.2F, 0.0F);
        this.tilesetPane.setFlingTime(0.1F);
        this.tilesetPane.setBounds(0.0F, 0.0F, 0.0F, AppSettings.instance.tilesetPaneHeight);
        stage.addActor(this.tilesetPane);
        ButtonGroup buttonGroup = this.tileGroup;
        // At most one tile can be checked and none is required, which getCheckedButton relies on.
        buttonGroup.setMaxCheckCount(1);
        buttonGroup.setMinCheckCount(0);
        // The lock button shows the unlocked image normally and the locked image when checked. It
        // starts hidden, 210 × scale from the right and 10 × scale below the top, and render moves
        // it when an object layer shows it.
        ImageButtonStyle lockOpenStyle = new ImageButtonStyle();
        lockOpenStyle.checked = new TextureRegionDrawable(new TextureRegion(this.layerLockTexture));
        lockOpenStyle.up = new TextureRegionDrawable(new TextureRegion(this.layerUnlockTexture));
        this.layerLockButton = new ImageButton(lockOpenStyle);
        addWord(this.layerLockButton, "tool_lock", this.skin);
        this.layerLockButton.setPosition((float) AppSettings.instance.screenWidth - 210.0F * AppSettings.instance.scale, (float) AppSettings.instance.screenHeight - (AppSettings.instance.scale * 10.0F + this.layerLockButton.getHeight()));
        this.layerLockButton.setVisible(false);
        stage.addActor(this.layerLockButton);
        ImageButtonStyle prevStyle = new ImageButtonStyle();
        prevStyle.up = new TextureRegionDrawable(new TextureRegion(this.previousTilesetUpTexture));
        prevStyle.down = new TextureRegionDrawable(new TextureRegion(this.previousTilesetDownTexture));
        this.previousTilesetButton = new ImageButton(prevStyle);
        addWord(this.previousTilesetButton, "tool_previous", this.skin);
        // This starting position is replaced every frame once the button is visible.
        this.previousTilesetButton.setPosition((float) AppSettings.instance.screenWidth - AppSettings.instance.scale * 64.0F - 100.0F, 64.0F);
        this.previousTilesetButton.setVisible(false);
        stage.addActor(this.previousTilesetButton);
        // Both navigation buttons get a ToolClickListener for this screen, with 0 for previous
        // here and 1 for next below.
        this.previousTilesetButton.addListener(new ToolClickListener(this, 0));
        ImageButtonStyle nextStyle = new ImageButtonStyle();
        nextStyle.up = new TextureRegionDrawable(new TextureRegion(this.nextTilesetUpTexture));
        nextStyle.down = new TextureRegionDrawable(new TextureRegion(this.nextTilesetDownTexture));
        this.nextTilesetButton = new ImageButton(nextStyle);
        addWord(this.nextTilesetButton, "tool_next", this.skin);
        this.nextTilesetButton.setVisible(false);
        stage.addActor(this.nextTilesetButton);
        this.nextTilesetButton.addListener(new ToolClickListener(this, 1));
        // Both hit areas take their size from the textures; render repositions them every frame.
        this.layerSingleBounds = new Rectangle(0.0F, 0.0F, (float) this.layerSingleTexture.getWidth(), (float) this.layerSingleTexture.getHeight());
        this.layerVisibleBounds = new Rectangle(0.0F, 0.0F, (float) this.eyeOpenedTexture.getWidth(), (float) this.eyeOpenedTexture.getHeight());
    }
    
}
