/*
 * Builds the map editor's scene2d dialogs and panels: value and name editors, tileset and
 * animation menus, lists of tile, object and map custom properties, and the layer table. Each
 * builder reads shared data from the MapState.instance and AppSettings.instance singletons and
 * takes its visible strings from MapState.instance.textBundle. It lays widgets out in nested
 * Tables, then either adds the dialog to the given Stage or returns it for the caller to place.
 * Clicks go to listener objects that are built with the MapDialogs instance, the dialog and the
 * widgets they act on, so later steps run from those listeners. State that outlives one dialog
 * lives in MapDialogs fields, and tile picking runs on background threads started after palette
 * flags are set.
 */
package app.editor4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.List.ListStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.cysato.app.android.MainActivity;

import app.bytes.AppSettings;
import app.bytes.MapUtil;
import app.editor.LayerGroup;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.editor.Task;
import app.editor.TilesetCache;
import app.editor2.MapEditorScreen;
import app.effects.AnimatedTileSet;
import app.effects.TimedFrameDrawable;
import app.input.ActionClickListener;
import app.input.TilesetPalette;
import app.objects.CircleObject;
import app.objects.EllipseObject;
import app.objects.PolygonObject;
import app.objects.PolylineObject;
import app.objects.RectangleObject;
import app.objects.TileObject;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Most static builders take a MapDialogs as their first argument so they can reach its shared
 * fields. The instance methods pass this to their listeners instead.
 */
public final class MapDialogs {

    /**
     * Shared instance created when the class loads. The constructor stays public, so further
     * instances can exist, each with its own ButtonGroups and arrays.
     */
    public static final MapDialogs instance = new MapDialogs();

    public MapDialogs() {
    }

    /**
     * Six minutes converted to milliseconds, which is 6 × 60 × 1000 = 360000.
     */
    public static final long timeoutMillis = TimeUnit.MILLISECONDS.convert(6, TimeUnit.MINUTES);
    /**
     * Read once from AppSettings.instance.scale when the class initializes, because it is static
     * final. A later change to the settings scale does not reach the sizes computed with uiScale,
     * though several builders read localSettings.scale directly and do see it.
     */
    public static final float uiScale = AppSettings.instance.scale;
    /**
     * Items for the type box when only numeric types are offered. Their order matches the codes 0
     * and 1 that showChangeValueDialog feeds to setSelectedIndex.
     */
    public static final String[] numberTypes = new String[]{"Integer", "Float"};
    /**
     * Items for the type box when strings and booleans are allowed too, in the same order as
     * MapUtil.classifyValue codes 0 to 3 as used by the filter switch.
     */
    public static final String[] numberStringTypes = new String[]{
            "Integer", "Float", "String", "Boolean"
    };

    /**
     * One SelectBox shared by every change-value dialog built on this instance. It is created
     * lazily on the first dialog and reused afterwards, so its items and listeners must be reset
     * each time it is shown.
     */
    public SelectBox typeSelect;
    /**
     * Items for the property edit dialog. Index 4, "Color", is never chosen by the classification
     * switch in showPropertyEditDialog; code 4 selects index 5 instead.
     */
    public static final String[] propertyTypes = new String[]{
            "Integer", "Float", "String", "Boolean", "Color", "File"
    };

    public final Object lock = new Object();
    /**
     * Reused line buffer for showObjectCustomProperties. It is cleared and refilled on every call,
     * so a list that still shows the previous content shares this array.
     */
    public final Array<String> lines = new Array<String>();
    /**
     * Reused list of animation labels for showAnimationDialog, cleared before each fill.
     */
    public final Array frameNames = new Array(0);
    public StaticTiledMapTile firstTile, secondTile;
    /**
     * Remembered list position that the animation and tile property dialogs try to restore when
     * they are rebuilt. Out-of-range values fall back to another item rather than failing.
     */
    public int selectedIndex;
    /**
     * Radio group for the layer row checkboxes filled by buildLayerTable. The initializer below
     * limits it to exactly one checked box.
     */
    public final ButtonGroup layerButtons = new ButtonGroup();
    /**
     * Group for the checkboxes added by fillPropertyRows. It gets no min or max limit in this
     * class, so it keeps the ButtonGroup defaults.
     */
    public final ButtonGroup propertyButtons;
    public final ButtonGroup mapPropertyButtons;
    public final ArrayMap tileNameMap;
    public final ArrayMap<String, Object> tileSourceMap;
    public final ArrayMap<StaticTiledMapTile, Integer> copiedFrames;
    public final IntArray copiedDurations;
    /**
     * Suffix for the placeholder name of a new map property row, as in "Name" + nextIndex. It
     * starts at 0 here.
     */
    public int nextIndex;

    {
        propertyButtons = new ButtonGroup();
        tileNameMap = new ArrayMap<>(0);
        // With both limits at 1, once boxes are added the group always has exactly one checked.
        // Checking another box unchecks the previous one, and the last checked box cannot be
        // unchecked by itself.
        this.layerButtons.setMaxCheckCount(1);
        this.layerButtons.setMinCheckCount(1);
        this.mapPropertyButtons = new ButtonGroup();
        this.tileSourceMap = new ArrayMap<>(0);
        this.copiedFrames = new ArrayMap<>(0);
        this.copiedDurations = new IntArray(0);
        // Same one-and-only-one rule for the map property row checkboxes built in
        // fillMapPropertyRows.
        this.mapPropertyButtons.setMaxCheckCount(1);
        this.mapPropertyButtons.setMinCheckCount(1);
        nextIndex = 0;
    }

    // text after the last space, or null when there is none
    public static String lastToken(final String line) {
        String value = null;
        // Searches from the end, so "Tile 12" gives "12" and "a b c" gives "c". A line ending in a
        // space gives the empty string, and a line with no space gives null.
        final int index = line.lastIndexOf(' ');
        if (index >= 0) value = line.substring(index + 1);
        return value;
    }

    /**
     * Renames and revalues one entry in place, keeping its position in the ArrayMap. The key is
     * replaced only when the old and new key texts differ. The stored value is replaced by value,
     * not by newValue, when the value texts differ; newValue is used only for that comparison.
     * oldKey must be present for indexOfKey to yield a usable index.
     */
    public static void updateEntry(final ArrayMap map, final String oldKey, final String oldValue, final String newKey, final String newValue, final Object value) {
        final int index = map.indexOfKey(oldKey);
        if (!oldKey.equals(newKey)) map.setKey(index, newKey);
        if (!oldValue.equals(newValue)) map.setValue(index, value);
    }

    /**
     * An animation belongs to a tileset when the tileset name of its firstFrameId equals
     * tileSource. A null source matches nothing, so callers can pass an unset selection without a
     * separate check.
     */
    public static boolean matchesTileset(final AnimatedTileSet tileSet, final String tileSource) {
        if (tileSource == null) return false;
        return MapState.instance.tilesets.getTilesetName(tileSet.firstFrameId).equals(tileSource);
    }

    /**
     * Opens a modal value editor for tfCustomValueProperty. The old value is shown only as hint
     * text, and the listener on OK handles copying the result back. When showSelectBox or
     * withStringTypes is set, the shared typeSelect is shown next to the field with numeric or
     * number-and-string items. Otherwise the field accepts integers only.
     */
    public static void showChangeValueDialog(final MapDialogs localInstance, final TextField tfCustomValueProperty, boolean showSelectBox, boolean withStringTypes, final Skin skin, final Stage stage) {
        final Dialog dialog = new Dialog("", skin);
        dialog.setName("dialog");
        final AppSettings settings = AppSettings.instance;
        dialog.setSize(settings.dialogWidth, settings.dialogHeight);
        dialog.setPosition(0, 0);
        dialog.setModal(true);
        final MapState localState = MapState.instance;
        final Label labelTitle = new Label(localState.textBundle.get("change_value"), skin);
        final TextField tfEditProperty = new TextField("", skin);
        // The field starts empty and shows the current value as a hint, so classification below is
        // done on the hint text rather than on anything typed.
        tfEditProperty.setMessageText(tfCustomValueProperty.getText());
        // The classification code picks the input filter. Codes 0 and 1 restrict input to integer
        // or float, codes 2 and 3 use the identifier filter, and any other code leaves the field
        // unfiltered.
        final int type = MapUtil.classifyValue(tfEditProperty.getMessageText());
        switch (type) {
            case 0:
                tfEditProperty.setTextFieldFilter(new IntegerInputFilter());
                break;
            case 1:
                tfEditProperty.setTextFieldFilter(new FloatInputFilter());
                break;
            case 2:
            case 3:
                tfEditProperty.setTextFieldFilter(new IdentifierInputFilter());
                break;
        }

        // Created on the first call only. Later dialogs take this same widget out of its previous
        // dialog when it is added to the new table.
        if (localInstance.typeSelect == null) {
            localInstance.typeSelect = new SelectBox(skin);
        }

        if (showSelectBox || withStringTypes) {
            // Strips ValueTypeFilterListeners left from earlier dialogs before adding a new one.
            // Without this, each open would stack another listener bound to an old, closed text
            // field. Removal goes through the iterator, so the listener array is not changed by
            // index while it is scanned.
            for (Iterator it = localInstance.typeSelect.getListeners().iterator(); it.hasNext();) if (it.next() instanceof ValueTypeFilterListener) it.remove();
            localInstance.typeSelect.clearItems();
            // withStringTypes wins when both flags are set, giving the four-item list;
            // showSelectBox alone gives the two numeric items.
            if (withStringTypes) {
                localInstance.typeSelect.setItems(numberStringTypes);
            } else if (showSelectBox) {
                localInstance.typeSelect.setItems(numberTypes);
            }
            final SelectBox reference = localInstance.typeSelect;
            // Preselects the item whose position equals the classification code, e.g. a hint of
            // 3.5 classified as 1 selects "Float".
            localInstance.typeSelect.setSelectedIndex(MapUtil.classifyValue(tfEditProperty.getMessageText()));
            localInstance.typeSelect.addListener(new ValueTypeFilterListener(localInstance, reference, tfEditProperty));
        } else tfEditProperty.setTextFieldFilter(new IntegerInputFilter());

        final Button btOK = new TextButton(localState.textBundle.get("button_ok"), skin);
        // The validation listener gets both text fields and the dialog, so it can move the edited
        // text into tfCustomValueProperty and close the dialog.
        btOK.addListener(new TextFieldValidationListener(localInstance, tfEditProperty, tfCustomValueProperty, dialog));
        final Button btCancel = new TextButton(localState.textBundle.get("button_cancel"), skin);
        btCancel.addListener(new DialogHideListener(dialog));
        final Table titleTable = new Table();
        titleTable.add(labelTitle).center();
        final Table valueAndTypeTable = new Table();
        valueAndTypeTable.add(tfEditProperty).minWidth(uiScale * 300);
        if (showSelectBox || withStringTypes) {
            valueAndTypeTable.add(localInstance.typeSelect).spaceLeft(uiScale * 32);
        }
        final Table buttonTable = new Table();
        buttonTable.add(btOK).spaceRight(32 * uiScale).minWidth(uiScale * 150);
        buttonTable.add(btCancel).minWidth(uiScale * 150);
        final Table contentTable = dialog.getContentTable();
        contentTable.center().top();
        contentTable.add(titleTable);
        contentTable.row().spaceTop(uiScale * 50);
        contentTable.add(valueAndTypeTable);
        contentTable.row().spaceTop(uiScale * 50);
        contentTable.add(buttonTable);

        // The dialog is added straight to the stage at 0,0 with the settings size, not shown
        // through Dialog.show, so no show action or centering is applied.
        stage.addActor(dialog);
    }

    /**
     * Modal rename dialog whose field starts with the current name. OK copies the new text back
     * into pnameTf and closes the dialog, while Cancel only hides it.
     */
    public static void showChangeNameDialog(final MapDialogs localInstance, final TextField pnameTf, final Skin skin) {
        final Dialog dialog = new Dialog("", skin);
        final AppSettings settings = AppSettings.instance;
        dialog.setSize(settings.dialogWidth, settings.dialogHeight);
        dialog.setPosition(0, 0);
        dialog.setModal(true);
        final MapState localState = MapState.instance;
        final Label labelTitle = new Label(localState.textBundle.get("label_change_name"), skin);
        final Table contentTable = dialog.getContentTable();
        final TextField tfNewName = new TextField(pnameTf.getText(), skin);
        final Button btOK = new TextButton(localState.textBundle.get("button_ok"), skin);
        final Button btCancel = new TextButton(localState.textBundle.get("button_cancel"), skin);
        final Table buttonTable = new Table();
        buttonTable.add(btOK).spaceRight(32 * uiScale).spaceTop(32 * uiScale).minWidth(uiScale * 150);
        buttonTable.add(btCancel).minWidth(uiScale * 150);
        contentTable.top().center();
        contentTable.add(labelTitle).spaceBottom(80 * uiScale);
        contentTable.row();
        contentTable.add(tfNewName).minWidth(uiScale * 300);
        contentTable.row();
        // Bottom padding of half the dialog height pushes the stacked rows toward the top of the
        // dialog.
        contentTable.add(buttonTable).spaceTop(uiScale * 50).padBottom(settings.dialogHeight / 2);
        btOK.addListener(new TextFieldCopyListener(tfNewName, pnameTf, dialog));
        btCancel.addListener(new DialogHideListener(dialog));
        // The dialog goes onto the stage that pnameTf already belongs to, so pnameTf must be on a
        // stage when this is called.
        final Stage stage = pnameTf.getStage();
        stage.addActor(dialog);
    }

    /**
     * Builds the background image dialog at the given position and size and returns it without
     * adding it to any stage; the caller decides where it goes. Apply, Cancel and Browse share one
     * listener class, told apart by the codes 8, 9 and 10.
     */
    public static Dialog showBackgroundImageDialog(final MapDialogs localInstance, final String text, final float posX, final float posY,
                                             final float sizeX, final float sizeY, final Skin skin) {
        // Marks the background dialog as open in the shared settings before the dialog exists, so
        // other code can read the flag as soon as this method starts.
        AppSettings.instance.backgroundOpen = true;
        final Dialog dialog = new Dialog("", skin);
        dialog.setName("dialog");
        dialog.setSize(sizeX, sizeY);
        dialog.setPosition(posX, posY);
        final MapState localState = MapState.instance;
        final Label labelBackground = new Label(localState.textBundle.get("label_background_image"), skin);
        final Label labelImageURL = new Label(text, skin);
        final Button btOK = new TextButton(localState.textBundle.get("button_apply"), skin);
        btOK.addListener(new DialogActionListener(dialog, 8));
        final Button btCancel = new TextButton(localState.textBundle.get("button_cancel"), skin);
        btCancel.addListener(new DialogActionListener(dialog, 9));
        final Button btBrowse = new TextButton(localState.textBundle.get("browse"), skin);
        btBrowse.addListener(new DialogActionListener(dialog, 10));
        final Label addImage = new Label(localState.textBundle.get("add_image"), skin);
        final Table buttonLabelTable = new Table();
        buttonLabelTable.center();
        buttonLabelTable.add(labelBackground).spaceRight(uiScale*10);
        buttonLabelTable.add(labelImageURL).spaceRight(uiScale*30);
        buttonLabelTable.add(btBrowse);
        final Table buttonTable = new Table();
        buttonTable.add(btOK).spaceRight(32 * uiScale).minWidth(uiScale * 150);
        buttonTable.add(btCancel).minWidth(uiScale * 150);
        final Table contentTable = dialog.getContentTable();
        contentTable.center().top();
        contentTable.add(addImage).spaceBottom(uiScale*50).colspan(2);
        contentTable.row();
        contentTable.add(buttonLabelTable).spaceBottom(uiScale*50);
        contentTable.row();
        contentTable.add(buttonTable);
        // Lets the dialog keep the exact position and size passed in even when they reach past the
        // stage edges.
        dialog.setKeepWithinStage(false);
        dialog.setModal(true);
        return dialog;
    }

    /**
     * Starts tile picking for a tileset on a background thread. With no tilesets loaded it only
     * shows a status notice and returns, leaving every flag untouched.
     */
    public static void loadTilesetAsync(final MapDialogs localInstance, final Label label, final boolean tsx) {
        final MapState localState = MapState.instance;
        if (localState.tilesets.getTilesetCount() <= 0) {
            MainActivity mainActivity = (MainActivity) localState.host.activity;
            String notice = localState.textBundle.get("please_add_tileset");
            mainActivity.showStatus(notice,true,true);
            return;
        }
        final AppSettings localSettings = AppSettings.instance;
        // Flags are set on the calling thread before the poller starts. The palette is shown with
        // selection disabled and its selected tile cleared, so the new thread never sees a tile
        // picked earlier.
        localSettings.tilesetLoading = true;
        final TilesetPalette tilesetPalette = localState.palette;
        tilesetPalette.active = true;
        tilesetPalette.selectionEnabled = false;
        tilesetPalette.selectedTile = null;
        // The thread object is not kept, so nothing here can join or stop it; TileIdPoller gets
        // the label and tsx flag to work with.
        new Thread(new TileIdPoller(localInstance, tilesetPalette, label, tsx)).start();
    }

    /**
     * Tileset settings dialog: a scrollable list of tileset names on the left and a column of
     * action buttons on the right. It marks settings as open and tileset loading as finished in
     * AppSettings.
     */
    public static void showTilesetDialog(final MapDialogs localInstance, final Stage stage, final Skin skin) {
        final AppSettings localSettings = AppSettings.instance;
        localSettings.settingsOpen = true;
        localSettings.tilesetLoading = false;
        final float posX = 0;
        final float posY = 0;
        final Dialog dialog = new Dialog("", skin);
        dialog.setName("dialog");
        dialog.setSize(localSettings.dialogWidth, localSettings.dialogHeight);
        dialog.setPosition(posX, posY);
        final List list = new List<>(skin);
        final ListStyle listStyle = list.getStyle();
        // List.getStyle returns the style object held by the list, which for a List built from a
        // skin is the skin's ListStyle. Setting its colors therefore affects other lists using
        // that style, which is why the style is handed to the closing listeners.
        listStyle.fontColorSelected.set(Color.GREEN);
        listStyle.fontColorUnselected.set(Color.WHITE);
        final Table tableProperties = new Table();
        tableProperties.center().padRight(25 * localSettings.scale);
        // Fills the list from the tileset cache and selects the palette's current tileset before
        // the list is wrapped in the scroll pane.
        fillTilesetList(tableProperties, list);
        final ScrollPane nameScroller = new ScrollPane(tableProperties, skin);
        nameScroller.setScrollingDisabled(false, false);
        final MapState mapState = MapState.instance;
        final TextButton customPropertiesButton = new TextButton(mapState.textBundle.get("custom_properties"), skin);
        // The three action listeners receive the same stage, dialog, style and list, so each can
        // read the chosen tileset from the list and close this dialog before opening the next.
        customPropertiesButton.addListener(new ApplyTilesetClickListener(localInstance, stage, dialog, listStyle, list, skin));
        final TextButton animationButton = new TextButton(mapState.textBundle.get("animation"), skin);
        animationButton.addListener(new ApplyNewTilesetClickListener(localInstance, stage, dialog, listStyle, list, skin));
        final TextButton replaceTile = new TextButton(mapState.textBundle.get("replace_tile"), skin);
        replaceTile.addListener(new TilePairDialogOpener(localInstance, stage, dialog, listStyle, list, skin));
        final Button btBack = new TextButton(mapState.textBundle.get("back"), skin);
        btBack.addListener(new DialogCloseResetListener(dialog, listStyle));
        final Table buttonTable = new Table();
        buttonTable.add(customPropertiesButton).spaceBottom(uiScale * 10).minWidth(uiScale * 400);
        buttonTable.row();
        buttonTable.add(animationButton).spaceBottom(uiScale * 10).minWidth(uiScale * 400);
        buttonTable.row();
        buttonTable.add(replaceTile).spaceBottom(uiScale * 10).minWidth(uiScale * 400);
        buttonTable.row();
        buttonTable.add(btBack).minWidth(uiScale * 400);
        final Table coreTable = new Table();
        coreTable.add(nameScroller);
        final Table contentTable = dialog.getContentTable();
        contentTable.add(new Label(mapState.textBundle.get("tile_setting"), skin)).colspan(2).spaceBottom(uiScale * 100).colspan(2);
        contentTable.row();
        contentTable.add(coreTable).spaceRight(uiScale * 32);
        contentTable.add(buttonTable);
        stage.addActor(dialog);
    }

    /**
     * Asks the current editor screen to clear its tile buttons. host.screen must be a
     * MapEditorScreen, or the cast throws ClassCastException.
     */
    public static void refreshEditor(final MapDialogs localInstance) {
        MapState localState = MapState.instance;
        ((MapEditorScreen) localState.host.screen).clearTileButtons();
    }

    /**
     * Clears palette overlays in two passes over the palette's button names. The first pass
     * removes each tile from the overlay array stored under a name, skipping names with no array.
     * The second pass calls clearOverlay for every name. A null name list skips its pass.
     */
    public static void clearTiles(final MapDialogs localInstance) {
        MapState localState2 = MapState.instance;
        TilesetPalette palette = localState2.palette;
        Array<String> names = palette.getButtonNames();
        if (names != null) {
            for (String name : names) {
                final Array<StaticTiledMapTile> overlays = (Array<StaticTiledMapTile>) palette.overlayTiles.get(name);
                if (overlays == null) continue;
                for (StaticTiledMapTile tile : overlays) palette.removeTile(overlays, tile);
            }
        }
        MapState localState3 = MapState.instance;
        TilesetPalette palette2 = localState3.palette;
        final Array<String> names2 = palette2.getButtonNames();
        if (names2 != null) {
            for (final String name2 : names2) palette2.clearOverlay(name2);
        }
    }

    /**
     * Points the palette at tileSource and starts a Task thread in mode 2 for tile picking, then
     * shows a status notice. With a null source the palette keeps its current tileset and only
     * activation and clearing of the selected tile happen.
     */
    public static void showTileSelectDialog(final MapDialogs localInstance, final String tileSource, final Stage stage, final Skin skin) {
        final MapState localState = MapState.instance;
        final TilesetPalette palette = localState.palette;
        if (tileSource != null) {
            palette.selectionEnabled = false;
            palette.selectedTileset = tileSource;
            palette.checkButton(tileSource);
            final Rectangle bounds = palette.gridBounds;
            palette.tileWidth = localState.tilesets.getTileWidth(tileSource);
            // The grid size in pixels comes from the tileset layout. For example 50 tiles in 8
            // columns of 32×32 gives width 8 × 32 = 256 and height (50 / 8) × 32 = 6 × 32 = 192,
            // because integer division drops the partial last row.
            bounds.width = localState.tilesets.getColumns(tileSource) * palette.tileWidth;
            palette.tileHeight = localState.tilesets.getTileHeight(tileSource);
            bounds.height = (localState.tilesets.getTileCount(tileSource) / localState.tilesets.getColumns(tileSource)) * palette.tileHeight;
            // The camera is centered only after both grid bounds are set, so it centers on the new
            // tileset's size rather than the old one.
            palette.centerCamera();
        }
        // Activation and clearing happen even for a null source, before the thread starts, so the
        // Task never sees a stale selection.
        palette.active = true;
        palette.selectedTile = null;
        new Thread(new Task(localInstance, palette, tileSource, stage, skin, 2)).start();
        MainActivity mainActivity = (MainActivity) localState.host.activity;
        String notice = localState.textBundle.get("button_select_tile");
        mainActivity.showStatus(notice,false,false);
    }

    /**
     * Same palette setup as showTileSelectDialog, but it also sets tilesetLoading and runs
     * TileAddTask, which receives the list to work with.
     */
    public static void showTileSelectDialogWithList(final MapDialogs localInstance,
                                              final String path,final List list, final Stage stage, final Skin skin) {
        final MapState localState = MapState.instance;
        final TilesetPalette palette = localState.palette;
        if (path != null) {
            palette.selectionEnabled = false;
            palette.selectedTileset = path;
            palette.checkButton(path);
            final Rectangle bounds = palette.gridBounds;
            palette.tileWidth = localState.tilesets.getTileWidth(path);
            bounds.width = localState.tilesets.getColumns(path) * palette.tileWidth;
            palette.tileHeight = localState.tilesets.getTileHeight(path);
            bounds.height = (localState.tilesets.getTileCount(path) / localState.tilesets.getColumns(path)) * palette.tileHeight;
            palette.centerCamera();
        }
        palette.active = true;
        palette.selectedTile = null;
        // Unlike showTileSelectDialog, this path marks the tileset as loading in the shared
        // settings before its thread starts.
        AppSettings.instance.tilesetLoading = true;
        new Thread(new TileAddTask(localInstance, palette, list, path, stage, skin)).start();
        MainActivity mainActivity = (MainActivity) localState.host.activity;
        String notice = localState.textBundle.get("button_select_tile");
        mainActivity.showStatus(notice,false,false);
    }

    /**
     * Animation editor for one tileset. The left list shows the animations whose first frame
     * belongs to tileSource, the middle list shows the frames of the selected animation with their
     * durations, and an animated thumbnail sits above. Each button is wired to a listener that
     * acts on the lists and reopens or closes this dialog.
     */
    public static void showAnimationDialog(final MapDialogs localInstance, final String tileSource, final Stage stage, final Skin skin) {
        final AppSettings localSettings = AppSettings.instance;
        localSettings.animationOpen = true;
        final float posX = 0;
        final float posY = 0;
        final Dialog dialog = new Dialog("", skin);
        dialog.setName("dialog");
        dialog.setSize(localSettings.dialogWidth, localSettings.dialogHeight);
        dialog.setPosition(posX, posY);
        final List itemsList = new List<>(skin);
        final MapState localState = MapState.instance;
        final TilesetPalette tilesetPalette = localState.palette;
        final Array animations = tilesetPalette.getAnimations(tileSource);
        if (!(animations == null)) {
            // Reuses the instance's frameNames array, so the list items and that field are the
            // same object until the next call clears it.
            final Array frameNames = localInstance.frameNames;
            frameNames.clear();
            final String animation = localState.textBundle.get("animation_id");
            // shrink trims the backing array to size before it is indexed; entries that are null
            // or belong to another tileset are skipped.
            animations.shrink();
            for (int i = 0; i < animations.size; ++i) {
                final AnimatedTileSet frame = (AnimatedTileSet) animations.get(i);
                if (frame == null) continue;
                // Each label is the animation_id text followed by the local id, e.g. localId 7
                // gives label text plus "7". The code later recovers the id with lastToken, so the
                // text must end in a space for the id to come back as a number.
                if (matchesTileset(frame, tileSource))
                    frameNames.add(new StringBuilder().append(animation).append(frame.localId).toString());
            }
            itemsList.setItems(frameNames);
        }

        final ListStyle style = itemsList.getStyle();
        style.fontColorSelected.set(Color.GREEN);
        style.fontColorUnselected.set(Color.WHITE);
        itemsList.addListener(new ListConfirmListener(localInstance, stage, dialog, itemsList, skin, tileSource));
        final Array animationItems = itemsList.getItems();
        if (!(animationItems == null)) {
            int size = animationItems.size;
            // Restores the remembered position when it is within 0..size-1. Otherwise the last
            // item is selected, e.g. selectedIndex 5 with 3 items selects index 2.
            if (size >= 1) {
                int index = localInstance.selectedIndex;
                if (index >= 0 && index < size) itemsList.setSelectedIndex(index);
                else itemsList.setSelectedIndex(size - 1);
            }
        }
        String selectedId = null;
        final List durationsList = new List<>(skin);
        final String selected = (String) itemsList.getSelected();
        // The selected label's last space-separated token is parsed as the animation id. A token
        // that is not a number makes Integer.parseInt throw NumberFormatException.
        if (selected != null) selectedId = lastToken(selected);
        if (selectedId != null) {
            AnimatedTileSet selectedFrame = findFrameByIndex(Integer.parseInt(selectedId), tileSource);
            if (selectedFrame != null &&
                    matchesTileset(selectedFrame, tileSource)) {
                // The durations array is indexed in step with the tiles map values, so frame i
                // pairs tile value i with duration i. A frame whose value is 12 with 100 ms shows
                // as "12(100ms)". The list length follows frameCount.
                int[] timeOut = selectedFrame.durations.items;
                final String[] nameList = new String[selectedFrame.frameCount];
                for (int index = 0; index < nameList.length; index++) {
                    // Values of the tiles ArrayMap are unboxed as Integer tile ids; the keys are
                    // the StaticTiledMapTile objects used for drawing below.
                    final int key = (Integer) selectedFrame.tiles.getValueAt(index);
                    nameList[index] = key + "(" + timeOut[index] + "ms)";
                }
                durationsList.setItems(nameList);
            }
        }
        ImageButton thumbnail = null;
        if (selectedId != null) {
            AnimatedTileSet selectedFrame = findFrameByIndex(Integer.parseInt(selectedId), tileSource);
            if (selectedFrame != null) {
                final ArrayMap tileMap = selectedFrame.tiles;
                // The frame tiles come from the ArrayMap keys in insertion order, so regions line
                // up with the same positions in durations.items that TimedFrameDrawable receives.
                Array keys = tileMap.keys().toArray();
                keys.shrink();
                final TextureRegion[] regions = new TextureRegion[keys.size];
                for (int index = 0; index < regions.length; index++) {
                    StaticTiledMapTile key = (StaticTiledMapTile) keys.get(index);
                    regions[index] = key.getTextureRegion();
                }
                // The same drawable serves as both up and checked images, so the thumbnail looks
                // the same whether or not the button is checked.
                final TimedFrameDrawable drawable = new TimedFrameDrawable(regions, selectedFrame.durations.items);
                ImageButtonStyle imageStyle = new ImageButtonStyle();
                imageStyle.up = drawable;
                imageStyle.checked = drawable;
                thumbnail = new ImageButton(imageStyle);
            }
        }
        final Button selectTile = new TextButton(localState.textBundle.get("button_select_tile"), skin);
        final Button addFrame = new TextButton(localState.textBundle.get("button_add_frame"), skin);
        final Button editDuration = new TextButton(localState.textBundle.get("button_edit_duration"), skin);
        final Button moveUp = new TextButton(localState.textBundle.get("button_move_up"), skin);
        final Button paste = new TextButton(localState.textBundle.get("button_paste"), skin);
        final Button btRemove = new TextButton(localState.textBundle.get("button_remove"), skin);
        final Button btCopy = new TextButton(localState.textBundle.get("button_copy_all"), skin);
        final Button btBack = new TextButton(localState.textBundle.get("button_back"), skin);
        // Edit duration, remove and move up share TileEntryListener. The overloads and the
        // trailing codes 1 and 2 select the action, and all get both lists and the tileset name.
        selectTile.addListener(new DialogCloseRefreshListener(localInstance, dialog, style, tileSource, stage, skin));
        addFrame.addListener(new ListColorResetListener(localInstance, stage, dialog, style, itemsList, skin));
        editDuration.addListener(new TileEntryListener(localInstance, durationsList, itemsList, dialog, tileSource, stage, skin));
        btRemove.addListener(new TileEntryListener(localInstance, tileSource, itemsList, durationsList, dialog, stage, skin, 1));
        btBack.addListener(new ListStyleResetListener(localInstance, stage, dialog, style, skin));
        moveUp.addListener(new TileEntryListener(localInstance, tileSource, itemsList, durationsList, dialog, stage, skin, 2));
        btCopy.addListener(new CopyFramesListener(localInstance, tileSource, itemsList));
        paste.addListener(new FrameApplyListener(localInstance, stage, dialog, itemsList, skin, tileSource));
        final Table buttonTable = new Table();
        buttonTable.padLeft(32 * localSettings.scale).padRight(32 * localSettings.scale);
        buttonTable.add(selectTile).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(addFrame).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(editDuration).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(moveUp).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(paste).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(btRemove).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(btCopy).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(btBack).minWidth(200 * localSettings.scale);
        final ScrollPane buttonScrollPane = new ScrollPane(buttonTable, skin);
        buttonScrollPane.pack();
        final ScrollPane itemsScrollPane = new ScrollPane(itemsList, skin);
        itemsScrollPane.pack();
        final ScrollPane listScrollPane = new ScrollPane(durationsList, skin);
        listScrollPane.pack();
        // Three columns under a title spanning all of them. The thumbnail row is added only when
        // an animation was found, but row() is still called, so an empty row can remain.
        final Table groupTable = dialog.getContentTable();
        groupTable.center();
        groupTable.add(new Label(tileSource + " - " + localState.textBundle.get("animation_tile"), skin)).padBottom(55 * localSettings.scale).colspan(3);
        groupTable.row();
        if (thumbnail != null) groupTable.add(thumbnail).center().padTop(20 * localSettings.scale).colspan(3);
        groupTable.row();
        groupTable.add(itemsScrollPane).padRight(40 * localSettings.scale);
        groupTable.add(listScrollPane).padRight(40 * localSettings.scale);
        groupTable.add(buttonScrollPane);
        stage.addActor(dialog);
    }

    /**
     * Returns the animation whose localId matches the id parsed from the list's selected label and
     * whose first frame belongs to tileSource. It gives null when nothing is selected, when the
     * label has no space, or when no animation matches.
     */
    public static AnimatedTileSet findSelectedFrame(final MapDialogs localInstance, final String tileSource, final List itemsList) {
        AnimatedTileSet foundFrame = null;
        String selectId = null;
        final String selected = (String) itemsList.getSelected();
        if (selected != null) selectId = lastToken(selected);
        if (selectId != null) {
            // parseInt throws NumberFormatException when the last token is not a number, e.g. a
            // label with no id after its last space.
            final int newId = Integer.parseInt(selectId);
            final MapState localState = MapState.instance;
            final TilesetPalette cache = localState.palette;
            Iterator<AnimatedTileSet> entries = cache.getAnimations(tileSource).iterator();
            while (entries.hasNext()) {
                final AnimatedTileSet frame = entries.next();
                // The first animation passing all three checks wins; null entries and other
                // tilesets' animations are skipped.
                if (frame == null || !matchesTileset(frame, tileSource) || frame.localId != newId) continue;
                foundFrame = frame;
                break;
            }
        }
        return foundFrame;
    }

    /**
     * Tile custom property editor for the palette's selected tileset. The left list has one line
     * per tile id that has properties, the middle shows the chosen tile's "key: value" lines, and
     * the right holds the action buttons. Each button listener gets the tile property map so it
     * can change it and rebuild this dialog.
     */
    public static void showTileCustomProperties(final MapDialogs localInstance, final Stage stage, final Skin skin) {
        final AppSettings localSettings = AppSettings.instance;
        final float posX = 0;
        final float posY = 0;
        float width = localSettings.dialogWidth;
        int height = localSettings.dialogHeight;
        final MapState localState = MapState.instance;
        final TilesetPalette palette = localState.palette;
        final String tileSource = palette.selectedTileset;
        final Dialog dialog = new Dialog("", skin);
        dialog.setName("dialog");
        dialog.setSize(width, height);
        dialog.setPosition(posX, posY);
        final Button selectTile = new TextButton(localState.textBundle.get("button_select_tile"), skin);
        final Button addFrame = new TextButton(localState.textBundle.get("button_add_tile_custom_property"), skin);
        final Button editDuration = new TextButton(localState.textBundle.get("button_edit_tile_properties"), skin);
        final Button moveUp = new TextButton(localState.textBundle.get("button_move_up"), skin);
        final Button paste = new TextButton(localState.textBundle.get("button_paste"), skin);
        final Button btRemove = new TextButton(localState.textBundle.get("button_remove"), skin);
        final Button btCopy = new TextButton(localState.textBundle.get("button_copy_all"), skin);
        final Button btBack = new TextButton(localState.textBundle.get("button_back"), skin);
        final List propertiesList = new List<>(skin);
        final List tileList = new List<>(skin);
        tileList.addListener(new DialogChoiceListener(localInstance, dialog, tileList, stage, skin, 1));
        final ListStyle listStyle = tileList.getStyle();
        listStyle.fontColorSelected.set(Color.GREEN);
        listStyle.fontColorUnselected.set(Color.WHITE);
        // The per-tileset map has Integer tile ids as keys and an ArrayMap of properties as each
        // value. A tileset with no entry leaves both lists empty.
        final ArrayMap tilePropertyMap = (ArrayMap) localState.tilesets.tileProperties.get(tileSource);
        if (tilePropertyMap != null) {
            final ArrayMap.Keys tileNames = tilePropertyMap.keys();
            final String tileString = localState.textBundle.get("tile_id");
            Array actorNames = tileNames.toArray();
            final Array currentList = new Array(0);
            Iterator<Integer> iterator = actorNames.iterator();
            while (iterator.hasNext()) {
                // Unboxing assumes the keys are Integer; each becomes the tile_id text plus the
                // id, e.g. id 5 appends "5".
                int tileId = iterator.next();
                currentList.add(new StringBuilder().append(tileString).append(Integer.toString(tileId)).toString());
            }
            tileList.setItems(currentList);
            final int listSize = currentList.size;
            if (listSize > 0) {
                // Tries the remembered index first. If it is past the end, or leaves nothing
                // selected, the first tile is chosen, so a non-empty list always ends with a
                // selection.
                int tileId = localInstance.selectedIndex;
                if (tileId < listSize) tileList.setSelectedIndex(tileId);
                if (tileList.getSelected() == null) tileList.setSelectedIndex(0);
            }
            // list the properties of the selected tile
            final int selectedTile = tileList.getSelectedIndex();
            final Array propertyLines = new Array(0);
            ArrayMap selectedProperties = null;
            // List positions match map positions because the items were built from the keys in map
            // order, so index 2 in the list reads the third property map.
            if (selectedTile >= 0) selectedProperties = (ArrayMap) tilePropertyMap.getValueAt(selectedTile);
            if (selectedProperties != null) {
                Iterator entries = selectedProperties.iterator();
                while (entries.hasNext()) {
                    final ObjectMap.Entry entry = (ObjectMap.Entry) entries.next();
                    if (entry.key == null || entry.value == null) continue;
                    // Lines have the form "key: value", e.g. "speed: 3"; removeSelectedProperty
                    // cuts the key back out at the first colon.
                    propertyLines.add((String) entry.key + ": " + entry.value);
                }
            }
            propertiesList.setItems(propertyLines);
        }

        selectTile.addListener(new SelectTileClickListener(localInstance, dialog, listStyle, tileSource, stage, skin));
        addFrame.addListener(new ListConfirmListener(localInstance, stage, dialog, tileList, skin, tilePropertyMap));
        editDuration.addListener(new MapEntryActionListener(localInstance, tileList, propertiesList, tilePropertyMap, stage, skin, dialog));
        btRemove.addListener(new MapEntryActionListener(localInstance, tileList, tilePropertyMap, propertiesList, dialog, stage, skin, 1));
        btBack.addListener(new ListCloseListener(localInstance, stage, dialog, listStyle, skin));
        moveUp.addListener(new MapEntryActionListener(localInstance, tileList, tilePropertyMap, propertiesList, dialog, stage, skin, 2));
        btCopy.addListener(new LayerSelectListener(localInstance, tileList, tilePropertyMap));
        paste.addListener(new ApplyLayerListener(localInstance, stage, dialog, tileList, skin, tilePropertyMap));
        final Table buttonTable = new Table();
        buttonTable.padLeft(32 * localSettings.scale).padRight(32 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(selectTile).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(addFrame).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(editDuration).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(moveUp).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(paste).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(btRemove).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(btCopy).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(btBack).minWidth(200 * localSettings.scale);
        final ScrollPane animationButtons = new ScrollPane(buttonTable, skin);
        animationButtons.setScrollingDisabled(true, false);
        final ScrollPane frameScroller = new ScrollPane(tileList, skin);
        // The heading shows what follows the first space of the selected item, e.g. "Tile 5" gives
        // "5". index > 0 means a leading space is not treated as the separator.
        final String selectedItem = (String) tileList.getSelected();
        String selectedString = selectedItem;
        if (selectedItem != null) {
            int index = selectedItem.indexOf(" ");
            if (index > 0) selectedString = selectedItem.substring(index + 1);
        }
        final Table propertyTable = new Table();
        propertyTable.add(new Label(selectedString, skin));
        propertyTable.row().spaceTop(localSettings.scale * 10);
        propertyTable.add(propertiesList);
        final ScrollPane propertiesScroller = new ScrollPane(propertyTable, skin);
        // A third of the dialog width bounds each column. The cells multiply it by the scale
        // again, so with width 900 and scale 2 each column may be up to 600 wide.
        float divider = localSettings.dialogWidth / 3;
        final Table tilesetTable = dialog.getContentTable();
        tilesetTable.center();
        tilesetTable.add(new Label(tileSource +
                " - " + localState.textBundle.get("custom_properties"), skin)).padBottom(localSettings.scale * 10).colspan(3);
        tilesetTable.row();
        tilesetTable.add(frameScroller).spaceRight(localSettings.scale * 32).left().maxWidth(divider * localSettings.scale);
        tilesetTable.add(propertiesScroller).spaceRight(localSettings.scale * 32).center().maxWidth(divider * localSettings.scale);
        tilesetTable.add(animationButtons).right().left().maxWidth(divider * localSettings.scale);
        stage.addActor(dialog);
    }

    /**
     * Modal add or edit dialog for one tile property, with name and value fields and a type box of
     * propertyTypes. OK and Cancel listeners get the tile property map, the original name and
     * value, the save flag and the tileset so they can apply the change and return to the caller's
     * dialog.
     */
    public static void showPropertyEditDialog(final MapDialogs localInstance,
                                        final String tileSource, final boolean save, final ArrayMap tilePropertyMap, final String propertyName, final String propertyValue, final Stage stage,final Skin skin) {
        final AppSettings localSettings = AppSettings.instance;
        final float posX = 0;
        final float posY = 0;
        final Dialog dialog = new Dialog("", skin);
        dialog.setSize(localSettings.dialogWidth, localSettings.dialogHeight);
        dialog.setPosition(posX, posY);
        dialog.setModal(true);
        final String name = propertyName != null ? propertyName : "";
        final TextField tfEditProperty = new TextField(name, skin);
        final String valueName = propertyValue != null ? propertyValue : "";
        final TextField tfEditPropertyValue = new TextField(valueName, skin);
        final SelectBox typeSelect = new SelectBox(skin);
        typeSelect.setItems(propertyTypes);

        final String valueText = tfEditPropertyValue.getText();
        // Both arguments null means a new property, so the title reads "Add Property"; otherwise
        // "Edit Property".
        final Label labelTitle = propertyName == null && propertyValue == null ?
                new Label("Add Property", skin) : new Label("Edit Property", skin);
        String value = valueText;
        // Only when editing an existing entry is the value trimmed before classification, so " 3 "
        // is classified as "3".
        if (propertyName != null || propertyValue != null) if (valueText.length() > 0)
            value = valueText.trim();

        // Maps the classification code to the type box. Codes 0 to 3 select Integer, Float, String
        // and Boolean at the same positions, code 4 selects File at index 5, and any other code
        // keeps the box's default first item.
        if (value != null) {
            final int type = MapUtil.classifyValue(value);
            switch (type) {
                case 0:
                    typeSelect.setSelectedIndex(0);
                    break;
                case 1:
                    typeSelect.setSelectedIndex(1);
                    break;
                case 2:
                    typeSelect.setSelectedIndex(2);
                    break;
                case 3:
                    typeSelect.setSelectedIndex(3);
                    break;
                case 4:
                    typeSelect.setSelectedIndex(5);
                    break;
            }
        }
        final MapState localState = MapState.instance;
        final Button btOK = new TextButton(localState.textBundle.get("button_ok"), skin);
        // The confirm listener gets the original name and value as well as both fields, so it can
        // locate the old entry even after the name field has been edited.
        btOK.addListener(new ValueEntryConfirmListener(localInstance, dialog, tfEditPropertyValue, tfEditProperty, typeSelect, tilePropertyMap, propertyName, propertyValue, save, stage, skin, tileSource));
        final Button btCancel = new TextButton(localState.textBundle.get("button_cancel"), skin);
        btCancel.addListener(new DialogConfirmListener(localInstance, dialog, save, stage, skin, tileSource, tilePropertyMap));

        final Label labelName = new Label(localState.textBundle.get("name"), skin);
        final Label labelValue = new Label(localState.textBundle.get("value"), skin);
        final Label labelType = new Label(localState.textBundle.get("type"), skin);
        final Table dialogTable = dialog.getContentTable();
        dialogTable.padBottom(150 * localSettings.scale);
        dialogTable.add(labelTitle).colspan(3);
        dialogTable.row().spaceTop(25 * localSettings.scale);
        dialogTable.add(labelName).spaceRight(10 * localSettings.scale);
        dialogTable.add(tfEditProperty).minWidth(300 * localSettings.scale).left();
        dialogTable.row().spaceTop(5 * localSettings.scale).spaceBottom(5 * localSettings.scale);
        dialogTable.add(labelValue).spaceRight(10 * localSettings.scale);
        dialogTable.add(tfEditPropertyValue).minWidth(300 * localSettings.scale).center();
        dialogTable.row();
        dialogTable.add(labelType).spaceRight(10 * localSettings.scale);
        dialogTable.add(typeSelect).left();
        final Table propertyTable = new Table();
        propertyTable.add(btOK).minWidth(100 * localSettings.scale).spaceRight(20 * localSettings.scale);
        propertyTable.add(btCancel).minWidth(100 * localSettings.scale).spaceLeft(20 * localSettings.scale);
        dialogTable.row();
        dialogTable.add(propertyTable).spaceTop(25 * localSettings.scale).colspan(3);
        stage.addActor(dialog);
    }

    /**
     * Removes the property named by the selected "key: value" line, taking the text before the
     * first colon as the key. It does nothing when nothing is selected or the line has no colon.
     */
    public static void removeSelectedProperty(final MapDialogs localInstance, final List listProperties, final ArrayMap tilePropertyMap) {
        final String selected = (String) listProperties.getSelected();
        if (selected != null) {
            final int index = selected.indexOf(':');
            if (index >= 0) {
                tilePropertyMap.removeKey(selected.substring(0, index));
            }
        }
    }

    /**
     * Returns the first non-null actor whose name equals name exactly, or null when none does;
     * actors without a name are skipped.
     */
    public static Actor findActorByName(final MapDialogs localInstance, final Actor[] actorArray, final String name) {
        Actor found = null;
        for (Actor actor : actorArray) {
            if (actor == null) continue;
            final String actorName = actor.getName();
            if (actorName != null && actorName.equals(name)) {
                found = actor;
                break;
            }
        }
        return found;
    }

    /**
     * Custom property list editor for a named item's property map, with add, edit, move up, paste,
     * remove, copy and back buttons. The same map is passed to every listener so they edit it
     * directly and can rebuild this dialog.
     */
    public static void showCustomPropertiesDialog(final MapDialogs localInstance, final String name,
                                            final ArrayMap localTileProperties, final Stage stage, final Skin skin) {
        final AppSettings localSettings = AppSettings.instance;
        final Array propertiesList = new Array(0);
        final float posX = 0;
        final float posY = 0;
        final Dialog dialog = new Dialog("", skin);
        dialog.setName("dialog");
        dialog.setSize(localSettings.dialogWidth, localSettings.dialogHeight);
        dialog.setPosition(posX, posY);
        final MapState localState = MapState.instance;
        final Button btAddNew = new TextButton(localState.textBundle.get("button_add_new"), skin);
        final Button btEdit = new TextButton(localState.textBundle.get("button_edit"), skin);
        final Button btPlace = new TextButton(localState.textBundle.get("button_move_up"), skin);
        final Button paste = new TextButton(localState.textBundle.get("button_paste"), skin);
        final Button btRemove = new TextButton(localState.textBundle.get("button_remove"), skin);
        final Button btCopy = new TextButton(localState.textBundle.get("button_copy_all"), skin);
        final Button btBack = new TextButton(localState.textBundle.get("button_back"), skin);
        // Add, edit, remove and move up pick their action through listener overloads, told apart
        // by argument order rather than a code.
        btAddNew.addListener(new ListConfirmListener(localInstance, stage, dialog, skin, localTileProperties, name));
        final List objectPropertyList = new List<>(skin);
        btEdit.addListener(new ListActionListener(localInstance, objectPropertyList, name, localTileProperties, stage, skin, dialog));
        btRemove.addListener(new ListActionListener(localInstance, localTileProperties, objectPropertyList, dialog, name, stage, skin));
        btBack.addListener(new DialogActionListener(dialog, 0));
        btPlace.addListener(new ListActionListener(localInstance, objectPropertyList, localTileProperties, dialog, name, stage, skin));
        btCopy.addListener(new MapCopyListener(localInstance, localTileProperties));
        paste.addListener(new CopyMapCloseListener(localInstance, stage, dialog, skin, localTileProperties, name));
        final Table buttonTable = new Table();
        buttonTable.padLeft(32 * localSettings.scale).padRight(32 * localSettings.scale);
        buttonTable.add(btAddNew).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(btEdit).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(btPlace).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(paste).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(btRemove).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(btCopy).padBottom(localSettings.scale * 3).minWidth(200 * localSettings.scale);
        buttonTable.row();
        buttonTable.add(btBack).minWidth(200 * localSettings.scale);
        final ScrollPane buttonsScrollPane = new ScrollPane(buttonTable, skin);
        buttonsScrollPane.setScrollingDisabled(true, false);
        Iterator entries = localTileProperties.iterator();
        while (entries.hasNext()) {
            final ObjectMap.Entry entry = (ObjectMap.Entry) entries.next();
            if (entry.key == null || entry.value == null) continue;
            // Lines here are "key:value" with no space after the colon, unlike the "key: value"
            // lines built elsewhere in this class; entries with a null key or value are left out.
            final String value = new StringBuilder().append((String) entry.key).append(":").append(entry.value).toString();
            propertiesList.add(value);
        }
        objectPropertyList.setItems(propertiesList);
        final ScrollPane listScrollPane = new ScrollPane(objectPropertyList, skin);
        listScrollPane.setScrollingDisabled(false, false);
        final Table propertyTable = dialog.getContentTable();
        propertyTable.center().top();
        propertyTable.add(new Label(name + " - " + localState.textBundle.get("custom_properties"), skin)).padBottom(100 * uiScale).colspan(2);
        propertyTable.row();
        propertyTable.add(listScrollPane).spaceRight(uiScale * 32);
        propertyTable.add(buttonsScrollPane);
        stage.addActor(dialog);
    }

    /**
     * Fills a table of editable property rows, each a checkbox in propertyButtons, a name field
     * and a value field. With newRow false the table and group are rebuilt from properties; with
     * newRow true one blank row is appended, and properties is not read.
     */
    public static void fillPropertyRows(final MapDialogs localInstance, final Table tilesTable, final MapProperties properties, final Skin skin, final Stage stage,
                                     final boolean newRow) {
        final ButtonGroup buttonGroup = localInstance.propertyButtons;
        // A rebuild needs a property set, so a null properties throws GdxRuntimeException before
        // anything is cleared.
        if (!newRow) {
            if (properties == null)
                throw new GdxRuntimeException("MapProperties is NULL...!");
            tilesTable.clearChildren();
            buttonGroup.clear();
            Iterator<String> names = properties.getKeys();
            if (!(names == null)) {
                while (names.hasNext()) {
                    String key = names.next();
                    // Values are shown through toString, so a number 3 becomes the text "3".
                    String property = properties.get(key).toString();
                    TextField pname = new TextField(key, skin);
                    // The fields get the names "property" and "value", which findActorByName can
                    // match. The listeners get mode 3 here and mode 4 for a new row, so existing
                    // and new rows are handled differently.
                    pname.setName("property");
                    pname.addListener(new FieldActionListener(localInstance, skin, 3));
                    TextField pvalue = new TextField(property, skin);
                    pvalue.setName("value");
                    pvalue.addListener(new HoverActionListener(localInstance, skin, stage, 3));
                    CheckBox checkBox = new CheckBox("  ", skin);
                    buttonGroup.add(checkBox);
                    tilesTable.row().space(10 * uiScale);
                    tilesTable.add(checkBox);
                    tilesTable.add(pname).minWidth(280 * uiScale).spaceRight(50 * uiScale);
                    tilesTable.add(pvalue).minWidth(150 * uiScale).padRight(50 * uiScale);
                }
            }
        } else {
            // Blank new row with "name" and "value" hints; its value field is named "Property
            // name" rather than "value".
            TextField pname = new TextField("", skin);
            pname.setName("property");
            pname.setMessageText("name");
            pname.addListener(new FieldActionListener(localInstance, skin, 4));
            TextField pvalue = new TextField("", skin);
            pvalue.setName("Property name");
            pvalue.setMessageText("value");
            pvalue.addListener(new HoverActionListener(localInstance, skin, stage, 4));
            CheckBox checkBox = new CheckBox("  ", skin);
            buttonGroup.add(checkBox);
            tilesTable.row().space(5 * uiScale);
            tilesTable.add(checkBox);
            tilesTable.add(pname).minWidth(200 * uiScale).spaceRight(32 * uiScale);
            tilesTable.add(pvalue).minWidth(150 * uiScale).padRight(32 * uiScale);
        }
    }

    /**
     * Modal dialog to add or edit one custom property of a map object, with a name field, a
     * filtered value field and a type box. name is the key being edited, or null to add. OK saves
     * through PropertySaveListener with the old name and the object's property map, and Cancel
     * goes back through ObjectPropertyClickListener in mode 1.
     */
    public static void showObjectPropertyDialog(final MapDialogs localInstance, final MapObject object, final Skin skin, final Stage stage,
                                          final String name) {
        final Dialog dialog = new Dialog("", skin);
        dialog.setName("dialog");
        final AppSettings localSettings = AppSettings.instance;
        dialog.setSize(localSettings.dialogWidth, localSettings.dialogHeight);
        dialog.setPosition(0, 0);
        // The object's custom property map is fetched once and handed to the save listener, so
        // edits land in the same map the list dialog reads.
        ArrayMap objectProperties = MapUtil.getCustomPropertyMap(object);
        final String nameText = name != null ? name : "";
        final TextField tfName = new TextField(nameText, skin);
        final Object nameValue = objectProperties.get(name);
        // The stored value is cast to String, so the map is expected to hold string values for
        // this dialog.
        final TextField tfValue = new TextField((String) nameValue, skin);
        tfValue.setWidth(200);
        // Integer input is the default filter and is replaced below only when an existing value
        // gets a classification of 0 to 3.
        tfValue.setTextFieldFilter(new IntegerInputFilter());
        final String[] typeItems = new String[]{"Int", "Float", "String", "Boolean"};
        final SelectBox typeSelect = new SelectBox(skin);
        typeSelect.setItems(typeItems);

        // The switch keeps the type box and the filter in step: float values get the float filter,
        // and codes 2 and 3 get the identifier filter. A new property with no value keeps Int and
        // the integer filter.
        if (nameValue != null) {
            final int type = MapUtil.classifyValue(nameValue);
            switch (type) {
                case 0:
                    typeSelect.setSelectedIndex(0);
                    tfValue.setTextFieldFilter(new IntegerInputFilter());
                    break;
                case 1:
                    typeSelect.setSelectedIndex(1);
                    tfValue.setTextFieldFilter(new FloatInputFilter());
                    break;
                case 2:
                    typeSelect.setSelectedIndex(2);
                    tfValue.setTextFieldFilter(new IdentifierInputFilter());
                    break;
                case 3:
                    typeSelect.setSelectedIndex(3);
                    tfValue.setTextFieldFilter(new IdentifierInputFilter());
                    break;
            }
        }

        // Changing the type box swaps the value field's filter through ValueTypeFilterListener,
        // the same listener type the change-value dialog uses.
        typeSelect.addListener(new ValueTypeFilterListener(localInstance, typeSelect, tfValue));
        final MapState localState = MapState.instance;
        // name null means adding, so the title uses add_property; any name, even one absent from
        // the map, uses edit_property.
        final String labelText = name == null ? localState.textBundle.get("add_property") : localState.textBundle.get("edit_property");
        final Label labelTitle = new Label(labelText, skin);
        final Label labelName = new Label(localState.textBundle.get("name"), skin);
        final Label labelValue = new Label(localState.textBundle.get("value"), skin);
        final Label labelType = new Label(localState.textBundle.get("type"), skin);
        final Button btOK = new TextButton(localState.textBundle.get("button_ok"), skin);
        btOK.addListener(new PropertySaveListener(localInstance, tfName, tfValue, dialog, typeSelect, name, objectProperties, object, skin, stage));
        final Button btCancel = new TextButton(localState.textBundle.get("button_cancel"), skin);
        btCancel.addListener(new ObjectPropertyClickListener(localInstance, dialog, object, skin, stage, 1));
        final Table buttonTable = new Table();
        buttonTable.add(btOK).spaceRight(32 * uiScale).center().minWidth(uiScale * 100);
        buttonTable.add(btCancel).center().minWidth(uiScale * 100);
        final Table objectTable = new Table();
        objectTable.center();
        objectTable.add(labelName).center();
        objectTable.add(labelValue).center();
        objectTable.add(labelType).center();
        objectTable.row();
        objectTable.add(tfName).minWidth(150 * localSettings.scale).spaceLeft(20 * localSettings.scale);
        objectTable.add(tfValue).minWidth(150 * localSettings.scale).spaceLeft(20 * localSettings.scale);
        objectTable.add(typeSelect).spaceLeft(20 * localSettings.scale);
        final Table groupTable = dialog.getContentTable();
        groupTable.center().top();
        groupTable.add(labelTitle).center().spaceBottom(100 * uiScale);
        groupTable.row();
        groupTable.add(objectTable).center();
        groupTable.row();
        groupTable.add(buttonTable).spaceTop(uiScale * 32);
        stage.addActor(dialog);
    }

    /**
     * Dialog listing a map object's custom properties as "key: value" lines, titled with the
     * object's id. Buttons add, edit, move up, copy, paste and remove through listeners that get
     * the object and its property map, and OK closes through DialogActionListener code 3.
     */
    public static void showObjectCustomProperties(final MapDialogs localInstance, final MapObject object,
                                            final Skin skin, final Stage stage, final String customProperties) {
        final ArrayMap objectProperties = MapUtil.getCustomPropertyMap(object);
        final List listObject = new List<>(skin);
        // Uses the instance's lines array, cleared first, so the list shares storage with that
        // field.
        final Array propertiesList = localInstance.lines;
        propertiesList.clear();
        final Iterator<String> propertiesIterator = objectProperties.keys().iterator();
        String property = customProperties;
        while (propertiesIterator.hasNext()) {
            final String key = propertiesIterator.next();
            final Object value = objectProperties.get(key);
            final String keyText = key != null ? key : "";
            final String newProperty = new StringBuilder().append(keyText).append(": ").append(value).toString();
            // customProperties names the key to preselect. When it equals a key it is replaced by
            // that entry's full line, e.g. "hp" becomes "hp: 10", so setSelected can find the list
            // item.
            if (property != null) if (property.equals(keyText)) {
                property = newProperty;
            }
            propertiesList.add(newProperty);
        }
        listObject.setItems(propertiesList);
        // When the key was not found, the bare key text is passed on and matches no item.
        if (property != null) {
            listObject.setSelected(property);
        }
        // id of the object, read from its concrete type
        int index = 0;
        // The id is read from whichever object class matches first; any other MapObject type gets
        // 0 in the title.
        if (object instanceof RectangleObject) {
            index = ((RectangleObject) object).objectId;
        } else if (object instanceof EllipseObject) {
            index = ((EllipseObject) object).objectId;
        } else if (object instanceof PolylineObject) {
            index = ((PolylineObject) object).objectId;
        } else if (object instanceof PolygonObject) {
            index = ((PolygonObject) object).objectId;
        } else if (object instanceof CircleObject) {
            index = ((CircleObject) object).objectId;
        } else if (object instanceof TileObject) {
            index = ((TileObject) object).objectId;
        }
        final MapState localState = MapState.instance;
        // The title is the object_custom_properties text followed directly by the id, e.g. id 4
        // appends "4".
        final Label labelText = new Label(localState.textBundle.get("object_custom_properties") + index, skin);
        final Table tableObject = new Table();
        final Table newTable = tableObject.center();
        newTable.padBottom(AppSettings.instance.scale * 10);
        tableObject.add(listObject);
        final ScrollPane objectListScroller = new ScrollPane(tableObject, skin);
        final AppSettings localSettings = AppSettings.instance;
        final float posX = 0;
        final float posY = 0;
        float width = localSettings.dialogWidth;
        int height = localSettings.dialogHeight;
        final Dialog dialog = new Dialog("", skin);
        dialog.setName("dialog");
        dialog.setSize(width, height);
        dialog.setPosition(posX, posY);
        final Table firstTable = dialog.getContentTable();
        firstTable.center().top().add(labelText);
        firstTable.row();
        firstTable.center().top().add(objectListScroller);
        final Button btOK = new TextButton(localState.textBundle.get("button_ok"), skin);
        btOK.addListener(new DialogActionListener(dialog, 3));
        final Button btAdd = new TextButton(localState.textBundle.get("button_add"), skin);
        btAdd.addListener(new ObjectPropertyClickListener(localInstance, dialog, object, skin, stage, 0));
        final Button btEdit = new TextButton(localState.textBundle.get("button_edit"), skin);
        btEdit.addListener(new ListConfirmListener(localInstance, dialog, listObject, object, skin, stage));
        final Button btPlace = new TextButton(localState.textBundle.get("button_move_up"), skin);
        btPlace.addListener(new RemoveEntryClickListener(localInstance, listObject, objectProperties, dialog, object, skin, stage, 0));
        final Button btCopy = new TextButton(localState.textBundle.get("copy_all"), skin);
        btCopy.addListener(new MapCopyListener(localInstance, objectProperties));
        final Button btPaste = new TextButton(localState.textBundle.get("button_paste"), skin);
        btPaste.addListener(new ApplyMapClickListener(localInstance, objectProperties, dialog, object, skin, stage));
        final Button btRemove = new TextButton(localState.textBundle.get("button_remove"), skin);
        btRemove.addListener(new RemoveEntryClickListener(localInstance, listObject, objectProperties, dialog, object, skin, stage, 1));
        // The action buttons go in the dialog's own button table in two rows of three and four.
        final Table secondTable = dialog.getButtonTable();
        secondTable.add(btAdd);
        secondTable.add(btEdit);
        secondTable.add(btPlace);
        secondTable.row();
        secondTable.add(btCopy);
        secondTable.add(btPaste);
        secondTable.add(btRemove);
        secondTable.add(btOK);
        stage.addActor(dialog);
    }

    /**
     * Shared by the tileset dialog and tileset menu builders: rebuilds the table so it holds only
     * the list, refilled with the cached tileset names. Table.clear removes the previous children
     * and cell settings before the list is added back.
     */
    public static void fillTilesetList(final Table tableProperties, final List itemsList) {
        //clear tileset dialog content
        tableProperties.clear();
        itemsList.clearItems();
        final MapState localState = MapState.instance;
        itemsList.setItems(localState.tilesets.getNames());
        // Marks the palette's current tileset in the refilled list, so reopening the dialog shows
        // the tileset already in use.
        itemsList.setSelected(localState.palette.selectedTileset);

        tableProperties.add(itemsList);
    }

    /**
     * Looks up an animation by its local id among those whose first frame belongs to tileSource,
     * returning the first match or null. The palette's animation array is trimmed with shrink
     * before the loop.
     */
    public static AnimatedTileSet findFrameByIndex(int newId, final String tileSource) {
        AnimatedTileSet frame = null;
        final MapState localState = MapState.instance;
        final TilesetPalette palette = localState.palette;
        final Array animations = palette.getAnimations(tileSource);
        animations.shrink();
        for (int i = 0; i < animations.size; ++i) {
            final AnimatedTileSet selectedFrame = (AnimatedTileSet) animations.get(i);
            if (selectedFrame == null || !matchesTileset(selectedFrame, tileSource) || selectedFrame.localId != newId)
                continue;
            frame = selectedFrame;
            break;
        }
        return frame;
    }

    /**
     * Builds one table row per layer of layerGroup, each with a radio checkbox, lock and hide
     * toggles, a name field, an opacity slider and a properties button, and returns the table. A
     * separate modal edit dialog is built first and handed to each row's properties listener,
     * which gets the shared editTable and header label to fill before showing it.
     */
    public final Table buildLayerTable(final LayerGroup layerGroup, final Skin skin, final Stage stage, final TextureRegion hide, final TextureRegion hidePressed,
                                  final TextureRegion lock, final TextureRegion lockPressed) {
        // The edit dialog is not added to the stage here; LayerPropertiesListener receives it
        // along with the table and label it contains.
        final Dialog editDialog = new Dialog("", skin);
        editDialog.setName("dialog");
        final Table editTable = new Table();
        editTable.setName("tlp");
        final ScrollPane dialogScrollPane = new ScrollPane(editTable, skin);
        dialogScrollPane.setupFadeScrollBars(0.2f, 0.0f);
        dialogScrollPane.setFlingTime(0.1f);
        final AppSettings localSettings = AppSettings.instance;
        dialogScrollPane.setWidth(localSettings.dialogWidth);
        editDialog.setModal(true);
        editDialog.setKeepWithinStage(true);
        final MapState localState = MapState.instance;
        final Button btSave = new TextButton(localState.textBundle.get("button_ok"), skin);
        // Save, add and remove all work on editTable, the table inside the dialog's scroll pane,
        // so the rows they change are the ones the user sees.
        btSave.addListener(new PropertiesSaveListener(editTable, editDialog));
        final Button btAdd = new TextButton(localState.textBundle.get("add"), skin);
        btAdd.addListener(new RefreshListener(this, editTable, skin, stage));
        final Button btRemove = new TextButton(localState.textBundle.get("remove"), skin);
        btRemove.addListener(new RemovePropertiesListener(this, editTable, skin, stage));
        final Table tableButton = new Table();
        tableButton.center().top().add(btAdd).spaceRight(32 * uiScale).minWidth(uiScale * 150);
        tableButton.add(btRemove).spaceRight(32 * uiScale).minWidth(uiScale * 150);
        tableButton.add(btSave).minWidth(uiScale * 150);
        final Label headerLabel = new Label("", skin);
        Table contentTable = editDialog.getContentTable();
        contentTable.center().top();
        contentTable.add(headerLabel).spaceBottom(uiScale * 50);
        contentTable.row();
        contentTable.add(dialogScrollPane);
        contentTable.row();
        contentTable.add(tableButton).spaceTop(uiScale * 50);
        final Table currentTable = new Table();
        // The layer radio group is emptied before new checkboxes are added, so boxes from an older
        // table stop taking part.
        final ButtonGroup buttonGroup = this.layerButtons;
        buttonGroup.clear();
        final ObjectTileLayer[] editLayers = layerGroup.getLayers();
        if (!(editLayers == null)) {
            boolean firstChecked = false;
            for (int index = 0; index < editLayers.length; index++) {
                final ObjectTileLayer layer = editLayers[index];
                final String name = layer.getName();
                final float opacity = layer.getOpacity();
                final boolean visible = layer.isVisible();
                final boolean locked = layer.locked;
                final CheckBox checkBox = new CheckBox("  ", skin);
                buttonGroup.add(checkBox);
                // Each widget of a row gets the layer index as its name, e.g. "2" for the third
                // layer, so any code holding the widget can recover which layer it stands for.
                checkBox.setName(Integer.toString(index));
                checkBox.addListener(new ActionClickListener(3, this));
                int layerIndex = layerGroup.currentIndex;
                // ButtonGroup.add checks the first box itself because the minimum is 1, so for
                // layer 0 the isChecked test skips this call. For another current layer,
                // setChecked here unchecks the first box, because at most one may be checked.
                if (!firstChecked && layerIndex == index && !checkBox.isChecked()) {
                    checkBox.setChecked(true);
                    firstChecked = true;
                }
                ImageButtonStyle ibStyle = new ImageButtonStyle();
                // The lock button draws lockPressed while unchecked and lock while checked, and
                // starts checked when the layer is locked.
                ibStyle.up = new TextureRegionDrawable(lockPressed);
                ibStyle.checked = new TextureRegionDrawable(lock);
                final ImageButton lockButton = new ImageButton(ibStyle);
                lockButton.setName(Integer.toString(index));
                MapEditorScreen.addWord(lockButton, "tool_lock", skin);
                lockButton.setChecked(locked);
                lockButton.addListener(new LayerToggleListener(0));
                ImageButtonStyle hideStyle = new ImageButtonStyle();
                hideStyle.up = new TextureRegionDrawable(hide);
                hideStyle.checked = new TextureRegionDrawable(hidePressed);
                final ImageButton hideButton = new ImageButton(hideStyle);
                hideButton.setName(Integer.toString(index));
                MapEditorScreen.addWord(hideButton, "tool_hide", skin);
                // Checked means hidden, so a visible layer starts unchecked with the hide image
                // and an invisible one starts checked with hidePressed.
                hideButton.setChecked(!visible);
                hideButton.addListener(new LayerToggleListener(1));
                final TextField nameField = new TextField("", skin);
                nameField.setName(Integer.toString(index));
                nameField.appendText(name);
                nameField.addListener(new FieldActionListener(this, skin, 0));
                // Horizontal slider from 0 to 1 in steps of 0.1, starting at the layer's opacity
                // and animating value changes over 0.3 seconds.
                final Slider opacitySlider = new Slider(0, 1, 0.1f, false, skin);
                opacitySlider.setAnimateDuration(0.3f);
                opacitySlider.setValue(opacity);
                opacitySlider.setName(Integer.toString(index));
                opacitySlider.addListener(new OpacitySliderListener());
                final Button btEdit = new TextButton(MapState.instance.textBundle.get("properties"), skin);
                btEdit.setName(Integer.toString(index));
                btEdit.addListener(new LayerPropertiesListener(this, editTable, skin, stage, headerLabel, editDialog));
                // Wrapping the slider in a transform-enabled Container lets the row scale or
                // rotate it. The origin is taken as half the container's current width and height.
                Container container = new Container(opacitySlider);
                container.setTransform(true);
                container.size(200 * uiScale, 40 * uiScale);
                container.setOrigin(container.getWidth() / 2, container.getHeight() / 2);
                Table tableCell = new Table();
                tableCell.add(checkBox).minWidth(40 * uiScale).spaceRight(uiScale * 10);
                tableCell.add(lockButton).spaceRight(uiScale * 20);
                tableCell.add(hideButton).spaceRight(uiScale * 20);
                tableCell.add(nameField).minWidth(uiScale * 250).spaceRight(uiScale * 30);
                tableCell.add(container).spaceRight(uiScale * 30);
                tableCell.add(btEdit);
                currentTable.row();
                currentTable.add(tableCell).padRight(uiScale * 30);
            }
        }
        return currentTable;
    }

    /**
     * Fills the map property table with rows of a checkbox in mapPropertyButtons, a name field and
     * a value field. With newRow false the table and group are rebuilt from the map's custom
     * properties; with newRow true one placeholder row is appended. Listener modes 1 and 2 tell
     * existing rows from the new one.
     */
    public final void fillMapPropertyRows(final Table propertyTable, final Skin skin, final Stage stage, final boolean newRow) {
        final ButtonGroup buttonGroup = this.mapPropertyButtons;
        if (!newRow) {
            propertyTable.clearChildren();
            buttonGroup.clear();
            final MapState localState = MapState.instance;
            // Entries are read by position, keys cast to String and values shown through toString,
            // so a value 2.5 appears as "2.5".
            final ArrayMap properties = localState.customProperties.l();
            final int count = properties.size;
            for (int i = 0; i < count; ++i) {
                final String name = (String) properties.getKeyAt(i);
                final String value = properties.getValueAt(i).toString();
                final CheckBox checkBox = new CheckBox("   ", skin);
                buttonGroup.add(checkBox);
                final TextField nameField = new TextField("", skin);
                nameField.setText(name);
                // Each name field is named after its property, so the row can be found by that
                // property's name.
                nameField.setName(name);
                nameField.addListener(new FieldActionListener(this, skin, 1));
                final TextField valueField = new TextField("", skin);
                valueField.setText(value);
                valueField.addListener(new HoverActionListener(this, skin, stage, 1));
                propertyTable.row().spaceBottom(5 * uiScale);
                propertyTable.add(checkBox);
                propertyTable.add(nameField).width(300 * uiScale).spaceRight(30 * uiScale);
                propertyTable.add(valueField).width(90 * uiScale).padRight(30 * uiScale);
            }
        } else {
            // The hint is "Name" followed by nextIndex, e.g. "Name0" while nextIndex is 0; the
            // value hint is "0".
            final String name = "Name" + nextIndex;
            final CheckBox checkBox = new CheckBox("   ", skin);
            buttonGroup.add(checkBox);
            final TextField nameField = new TextField("", skin);
            nameField.setMessageText(name);
            nameField.addListener(new FieldActionListener(this, skin, 2));
            final TextField valueField = new TextField("", skin);
            valueField.setMessageText("0");
            valueField.addListener(new HoverActionListener(this, skin, stage, 2));
            propertyTable.row().spaceTop(uiScale * 5).spaceBottom(uiScale * 5);
            propertyTable.add(checkBox);
            propertyTable.add(nameField).width(300 * uiScale).spaceRight(30 * uiScale);
            propertyTable.add(valueField).minWidth(150 * uiScale).padRight(30 * uiScale);
        }
    }

    /**
     * Fills detailsTable with editable fields for the tileset selected in itemsList: name, source,
     * tsx file, key color, tile width and height, columns, count, spacing and margin. Each field
     * gets its own HoverActionListener code, and the buttons lead to a source change or the tile
     * custom properties.
     */
    public final void fillTilesetDetails(final Table detailsTable, final List itemsList, final Skin skin) {
        final String path = (String) itemsList.getSelected();
        final MapState localState = MapState.instance;
        final int columns = localState.tilesets.getColumns(path);
        // A tileset with no columns leaves the table untouched; the check comes before clear, so
        // the old details stay visible.
        if (columns <= 0) return;
        detailsTable.clear();
        final Stage stage = ((MapEditorScreen) localState.host.screen).stage;
        final Label name = new Label(localState.textBundle.get("name"), skin);
        final Label source = new Label(localState.textBundle.get("source"), skin);
        final TilesetCache tilesets = localState.tilesets;
        final String key = (String) itemsList.getSelected();
        // The source label takes two lookups: the selected name maps to a source name, and that
        // result is looked up again for a display name. For example "grass" mapped to "grass.png",
        // with no entry for "grass.png", shows "grass.png"; with no entry at all it shows "grass".
        final String sourceName = (String) tilesets.sourceNames.get(key);
        final String label = sourceName != null ? sourceName : path;
        String shownName = (String) localState.tilesets.sourceNames.get(label);
        if (shownName == null) shownName = label;
        final Label tlabel = new Label(shownName, skin);
        tlabel.setColor(Color.GREEN);
        final String tsxFileName = (String) localState.tilesets.tsxFileNames.get(path);
        final Label tsxlabel = tsxFileName != null ? new Label(tsxFileName, skin) : new Label("", skin);
        final Label transparentColorLabel = new Label(localState.textBundle.get("key_color"), skin);
        final Label tile_widthLabel = new Label(localState.textBundle.get("tile_width"), skin);
        final Label tile_heightLabel = new Label(localState.textBundle.get("tile_height"), skin);

        final Label columnLabel = new Label(localState.textBundle.get("tile_column"), skin);

        final Label countLabel = new Label(localState.textBundle.get("tile_count"), skin);
        final TextField columnsField = new TextField(Integer.toString(columns), skin);
        // Field names such as "tscolumn" and "tcount" let code that walks the table, for example
        // findActorByName, find each value by name.
        columnsField.setName("tscolumn");
        final int count = localState.tilesets.getTileCount(path);
        final TextField tileCount = new TextField(Integer.toString(count), skin);
        tileCount.setName("tcount");
        final Label spacingLabel = new Label("Spacing ", skin);
        final Label marginLabel = new Label("Margin ", skin);
        final TextField tilesetName = new TextField(path, skin);
        tilesetName.setName("tfn");
        final TextField transparentColor = new TextField("", skin);
        transparentColor.setName("tfkc");
        final ArrayMap<String, String> colorData = localState.tilesets.transColors;
        // The key color text is filled only when transColors has an entry for this tileset;
        // otherwise the field stays empty.
        final String alphaKey = !colorData.containsKey(path) ? null : colorData.get(path);
        if (alphaKey != null) transparentColor.setText(alphaKey);
        final TextField tileFieldWidth = new TextField("", skin);
        tileFieldWidth.setName("tftw");
        final int tileWidth = localState.tilesets.getTileWidth(path);
        // Width and height are shown only when positive, so a zero size leaves the field blank.
        if (tileWidth > 0) tileFieldWidth.setText(Integer.toString(tileWidth));
        final TextField tileFieldHeight = new TextField("", skin);
        tileFieldHeight.setName("tfth");
        final int tileHeight = localState.tilesets.getTileHeight(path);
        if (tileHeight > 0) tileFieldHeight.setText(Integer.toString(tileHeight));
        final TextField tileSpacing = new TextField("", skin);
        tileSpacing.setName("tfts");
        final int spacing = localState.tilesets.getSpacing(path);
        // Spacing of 0 or more is shown as text; a negative value leaves the field empty with a
        // "0" hint.
        if (spacing >= 0) tileSpacing.setText(Integer.toString(spacing));
        else tileSpacing.setMessageText("0");
        final TextField tileMargin = new TextField("", skin);
        tileMargin.setName("tftm");
        // Margin always gets a "0" hint, which any margin of 0 or more covers with its own text.
        tileMargin.setMessageText("0");
        final int margin = localState.tilesets.getMargin(path);
        if (margin >= 0) tileMargin.setText(Integer.toString(margin));

        final Button browse = new TextButton(localState.textBundle.get("change_source"), skin);
        // The change-source listener gets the source label and the name, column and count fields,
        // so a new source can update them in place.
        browse.addListener(new MenuActionClickListener(tlabel, tilesetName, columnsField, tileCount));
        final CheckBox externalSource = new CheckBox(localState.textBundle.get("use_tsx_file"), skin);
        externalSource.setName("chb");
        // The tsx checkbox starts checked for an external tsx tileset, and its
        // TilesetToggleListener is bound to this path.
        if (localState.tilesets.isExternalTsx(path)) {
            externalSource.setChecked(true);
        }
        externalSource.addListener(new TilesetToggleListener(path));
        // Every editable field gets a HoverActionListener on this instance with its own code: 8 to
        // 13 for key color, width, height, columns, count and spacing, and 0 for margin.
        transparentColor.addListener(new HoverActionListener(this, skin, stage, 8));
        tileFieldWidth.addListener(new HoverActionListener(this, skin, stage, 9));
        tileFieldHeight.addListener(new HoverActionListener(this, skin, stage, 10));
        columnsField.addListener(new HoverActionListener(this, skin, stage, 11));
        tileCount.addListener(new HoverActionListener(this, skin, stage, 12));
        tileSpacing.addListener(new HoverActionListener(this, skin, stage, 13));
        tileMargin.addListener(new HoverActionListener(this, skin, stage, 0));
        final Button btTileProperties = new TextButton(localState.textBundle.get("custom_properties"), skin);
        btTileProperties.addListener(new MenuActionClickListener(this, path, stage, skin, 0));
        final Label sourceLabel = new Label(localState.textBundle.get("tsx_file"), skin);
        final Label emptyLabel = new Label(" ", skin);
        final Label emptyLabel2 = new Label(" ", skin);
        final Label emptyLabel3 = new Label(" ", skin);
        final AppSettings localSettings = AppSettings.instance;

        detailsTable.padRight(25 * localSettings.scale);

        detailsTable.add(name).left();
        detailsTable.add(tilesetName).minWidth(200 * localSettings.scale).left();

        detailsTable.row();
        detailsTable.add(source).left();
        detailsTable.add(tlabel).left();

        detailsTable.row();
        detailsTable.add(emptyLabel).left();
        detailsTable.add(browse).left().spaceTop(10 * localSettings.scale).spaceBottom(10 * localSettings.scale);

        detailsTable.row();
        detailsTable.add(sourceLabel).left();
        detailsTable.add(tsxlabel).left();

        detailsTable.row();
        detailsTable.add(emptyLabel3);
        detailsTable.add(externalSource).left();

        detailsTable.row();
        detailsTable.add(transparentColorLabel).left();
        detailsTable.add(transparentColor).minWidth(200 * localSettings.scale).left();

        detailsTable.row();
        detailsTable.add(tile_widthLabel).left();
        detailsTable.add(tileFieldWidth).minWidth(200 * localSettings.scale).left();

        detailsTable.row();
        detailsTable.add(tile_heightLabel).left();
        detailsTable.add(tileFieldHeight).minWidth(200 * localSettings.scale).left();

        detailsTable.row();
        detailsTable.add(columnLabel).left();
        detailsTable.add(columnsField).left();

        detailsTable.row();
        detailsTable.add(countLabel).left();
        detailsTable.add(tileCount).left();

        detailsTable.row();
        detailsTable.add(spacingLabel).left();
        detailsTable.add(tileSpacing).minWidth(200 * localSettings.scale).left();

        detailsTable.row();
        detailsTable.add(marginLabel).left();
        detailsTable.add(tileMargin).minWidth(200 * localSettings.scale).left();

        detailsTable.row();
        detailsTable.add(emptyLabel2).left();
        detailsTable.add(btTileProperties).spaceTop(10 * localSettings.scale).left();
    }

    /**
     * Main menu dialog returned to the caller without being added to a stage, with menuOpen set
     * first. The support button appears only when supportTmEditor is false. Map, tools, background
     * image and back follow, each spanning both columns.
     */
    public final Dialog createBackgroundMenu(float posX, float posY, float sizeX, float sizeY, final Skin skin, final Stage stage) {
        AppSettings.instance.menuOpen = true;
        final Dialog dialog = new Dialog("", skin);
        dialog.setName("dialog");
        dialog.setSize(sizeX, sizeY);
        dialog.setPosition(posX, posY);
        final AppSettings settings = AppSettings.instance;
        Button btTMEditor = null;
        final MapState localState = MapState.instance;
        // The support button and its table cell exist only when the setting is off, so both uses
        // test the same flag.
        if (!settings.supportTmEditor) {
            btTMEditor = new TextButton(localState.textBundle.get("support_tmeditor"), skin);
            btTMEditor.setColor(Color.BLUE);
            btTMEditor.addListener(new DialogActionListener(dialog, 6));
        }
        final Button btMap = new TextButton(localState.textBundle.get("map"), skin);
        btMap.addListener(new MenuButtonListener(dialog, stage, skin));
        final Button btImage = new TextButton(localState.textBundle.get("button_background_image"), skin);
        btImage.addListener(new BackgroundImageListener(this, stage, posX, posY, sizeX, sizeY, skin, dialog));
        final Button btSettings = new TextButton(localState.textBundle.get("tools"), skin);
        btSettings.addListener(new MapMenuClickListener(this, dialog, stage, skin, 0));
        final Button btBack = new TextButton(localState.textBundle.get("back"), skin);
        btBack.addListener(new DialogActionListener(dialog, 7));
        final Table buttonTable = dialog.getContentTable();
        buttonTable.center();
        if (!settings.supportTmEditor) buttonTable.add(btTMEditor).colspan(2).spaceBottom(uiScale * 25).minWidth(uiScale * 350);
        buttonTable.row();
        buttonTable.add(btMap).colspan(2).spaceBottom(uiScale * 10).minWidth(uiScale * 350);
        buttonTable.row();
        buttonTable.add(btSettings).colspan(2).spaceBottom(uiScale * 10).minWidth(uiScale * 350);
        buttonTable.row();
        buttonTable.add(btImage).colspan(2).spaceBottom(uiScale * 10).minWidth(uiScale * 350);
        buttonTable.row();
        buttonTable.add(btBack).colspan(2).minWidth(uiScale * 350);
        // The background image listener gets this menu's position and size, so the image dialog it
        // opens can take the same place.
        return dialog;
    }

    /**
     * Tileset menu with the tileset name list beside a column of eight action buttons, returned
     * for the caller to show. It returns null when the host screen is null.
     */
    public final Dialog createTilesetMenu(Vector2 point, int sizeX, int sizeY, final Skin skin, final Label label) {
        final AppSettings settings = AppSettings.instance;
        // The open flag is set before the screen check, so it is already true when null is
        // returned.
        settings.tilesetDialogOpen = true;
        final MapState state = MapState.instance;
        final MapEditorScreen localEditor = (MapEditorScreen) state.host.screen;
        // The screen is cast before the null test; a non-null screen of another type throws
        // ClassCastException instead of returning null.
        if (localEditor == null) {
            return null;
        }
        final Dialog dialog = new Dialog("", skin);
        dialog.setName("dialog");
        dialog.setSize(sizeX, sizeY);
        dialog.setPosition(point.x, point.y);

        final List itemsList = new List<>(skin);
        final ListStyle listStyle = itemsList.getStyle();
        listStyle.fontColorSelected.set(Color.GREEN);
        listStyle.fontColorUnselected.set(Color.WHITE);
        final Table tableProperties = new Table();
        tableProperties.center().padRight(25 * settings.scale);
        fillTilesetList(tableProperties, itemsList);
        final ScrollPane nameScroller = new ScrollPane(tableProperties, skin);
        nameScroller.setScrollingDisabled(false, false);
        final Button addTileset = new TextButton(state.textBundle.get("add_tileset"), skin);
        // Listeners that open further dialogs get the editor screen's stage rather than any stage
        // passed in, since this method takes none.
        addTileset.addListener(new TileSizeClickListener(this, dialog, listStyle, skin, label, localEditor.stage));
        final Button btSettings = new TextButton(state.textBundle.get("tile_setting"), skin);
        btSettings.addListener(new CloseDialogClickListener(this, localEditor.stage, dialog, listStyle, skin));
        final Button importTsx = new TextButton(state.textBundle.get("import_tsx"), skin);
        importTsx.addListener(new CreateMapClickListener(dialog, listStyle));
        final Button tilesetFolder = new TextButton(state.textBundle.get("import_folder"), skin);
        tilesetFolder.addListener(new BrowseFolderClickListener(dialog, listStyle));
        final Button exportTsx = new TextButton(state.textBundle.get("export_tsx_file"), skin);
        exportTsx.addListener(new ExportDialogClickListener(this, localEditor.stage, dialog, listStyle, skin));
        final Button btTileProperties = new TextButton(state.textBundle.get("button_properties"), skin);
        btTileProperties.addListener(new MapMenuClickListener(this, dialog, localEditor.stage, skin, 1));
        final Button btRemove = new TextButton(state.textBundle.get("remove"), skin);
        btRemove.addListener(new EntryClickListener(this, itemsList, tableProperties, skin));
        final Button btClose = new TextButton(state.textBundle.get("back"), skin);
        btClose.addListener(new DialogCloseClickListener(dialog, listStyle));
        // Selection changes in the list go to SelectedItemChangeListener with this instance, so
        // details can follow the chosen tileset.
        itemsList.addListener(new SelectedItemChangeListener(this, itemsList));

        final Table tableTilesetButtons = new Table();
        tableTilesetButtons.center();
        tableTilesetButtons.add(addTileset).padBottom(settings.scale * 5).minWidth(settings.scale * 230);
        tableTilesetButtons.row();
        tableTilesetButtons.add(btSettings).padBottom(settings.scale * 5).minWidth(settings.scale * 230);
        tableTilesetButtons.row();
        tableTilesetButtons.add(importTsx).padBottom(settings.scale * 5).minWidth(settings.scale * 230);
        tableTilesetButtons.row();
        tableTilesetButtons.add(tilesetFolder).padBottom(settings.scale * 5).minWidth(settings.scale * 230);
        tableTilesetButtons.row();
        tableTilesetButtons.add(exportTsx).padBottom(settings.scale * 5).minWidth(settings.scale * 230);
        tableTilesetButtons.row();
        tableTilesetButtons.add(btTileProperties).padBottom(settings.scale * 5).minWidth(settings.scale * 230);
        tableTilesetButtons.row();
        tableTilesetButtons.add(btRemove).padBottom(settings.scale * 5).minWidth(settings.scale * 230);
        tableTilesetButtons.row();
        tableTilesetButtons.add(btClose).minWidth(settings.scale * 230);
        final Table dialogTable = dialog.getContentTable();
        dialogTable.add(new Label(state.textBundle.get("tileset"), skin)).colspan(2).spaceBottom(settings.scale * 100).colspan(2);
        dialogTable.row();
        // Both columns expand in each direction, sharing any spare space of the dialog between the
        // name list and the buttons.
        dialogTable.add(nameScroller).expandX().expandY();
        dialogTable.add(tableTilesetButtons).expandX().expandY();
        return dialog;
    }
}
