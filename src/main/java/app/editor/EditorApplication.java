/*
 * Acts as the libGDX application listener for the map editor: it builds the shared MapState
 * singleton and its caches, opens the editor screen, and passes each lifecycle call on to that
 * screen. create runs first and fills MapState with the objects the other methods read, including
 * the host link that loadProject uses to reach the Android activity. loadProject finds or creates
 * the TMEditor folder under the tree stored in the "ard" preference. When the "pf" preference
 * names a map inside the project folder, it hands an input stream for that map to a new thread.
 * resetState and rebuildMap let callers clear the loaded map or rebuild the editor from the
 * current map properties.
 */
package app.editor;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.bytes.AppSettings;
import app.bytes.DocumentUtils;
import app.bytes.SelectionBounds;
import app.editor2.MapEditorScreen;
import app.export.TmxExporter;
import app.export.TmxMapLoader;
import app.input.MapEditor;
import app.input.TilesetPalette;
import base.BaseScreen;
import app.history.UndoHistory;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.maps.Map;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.IntArray;
import com.google.android.gms.internal.ads.Bi;
import com.google.android.gms.internal.ads.mw;
import com.cysato.app.android.MainActivity;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

public final class EditorApplication implements ApplicationListener {

	/**
	 * Supplies the content resolver; the code also casts it to MainActivity for preferences and
	 * dialogs, so it must be that type at runtime.
	 */
	public final ResolverProvider activity;
	/**
	 * Copy of the "dpc" boolean preference taken in create; loadProject may write the preference
	 * later but does not update this field.
	 */
	public boolean dirChecked;
	public BaseScreen screen;
	public long autosaveInterval;
	public long lastTime;
	public int autosaveCount;

	public EditorApplication(ResolverProvider provider) {
		activity = provider;
	}

	/**
	 * Reads the "ard" tree URI and asks each child for its display name and MIME type to find a
	 * directory named TMEditor. If none is found, it saves the derived path, creates the folder
	 * and loads nothing. Otherwise it sets "dpc", fills "prd" on first use and tries the map named
	 * by "pf". Problems with the map show a dialog rather than throwing, but a failed folder
	 * creation is rethrown unchecked.
	 */
	public final void loadProject() {
		String workingDir = ((MainActivity) activity).getPref("ard");
		ContentResolver resolver = MapState.instance.host.activity.getContentResolver();
		Uri uriTree = Uri.parse(workingDir);
		Uri projectDirUri = null;
		// Column 0 is the display name and column 1 the MIME type, matching the getString indices
		// used below.
		String[] projection = new String[]{"_display_name", "mime_type"};

		// Look for the TMEditor directory among the children of the chosen tree
		for (Uri uriChild : (ArrayList<Uri>) DocumentUtils.listChildDocuments(resolver, uriTree, true)) {
			Cursor cursor = resolver.query(uriChild, projection, null, null, null, null);

			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						String displayName = cursor.getString(0);
						// The directory MIME type is checked as well as the name, so a plain file
						// named TMEditor is not picked; if several children match, the last one
						// scanned wins.
						if ("vnd.android.document/directory".equals(cursor.getString(1)))
							if (displayName.equals("TMEditor")) {
								projectDirUri = uriChild;
							}
					}
				} finally {
					// Closed in finally so a failing row read does not leave the cursor open.
					cursor.close();
				}
			}
		}
		if (projectDirUri == null) {
			// Appends the encoded "/TMEditor" suffix to the tree string; the same value is passed
			// as both paths to savePaths.
			String projectDir = workingDir + Uri.encode("/TMEditor");
			((MainActivity) MapState.instance.host.activity).savePaths(projectDir, "", projectDir, "");
			try {
				DocumentsContract.createDocument(resolver, uriTree, "vnd.android.document/directory", "TMEditor");
			} catch (FileNotFoundException e) {
				// Turns the checked exception into an unchecked one, so a failed creation stops
				// loading instead of carrying on without the folder.
				throw new RuntimeException(e);
			}
		} else {

			// Writes the flag only when it is not yet set, through the "ptme" libGDX preferences
			// and under the activity's prefsLock, so writers that take the same lock do not run at
			// the same time.
			if (!((MainActivity) MapState.instance.host.activity).getBooleanPref("dpc")) {
				synchronized (((MainActivity) MapState.instance.host.activity).prefsLock) {
					Preferences preferences = Gdx.app.getPreferences("ptme");
					preferences.putBoolean("dpc", true);
					preferences.flush();
				}
			}

			String projectDir = ((MainActivity) activity).getPref("prd");
			// An empty "prd" means no project directory has been stored yet, so the TMEditor
			// folder just found is saved as the default.
			if (projectDir.equals("")) {
				projectDir = projectDirUri.toString();
				((MainActivity) activity).putPref("prd", projectDir);
			}
			String projectFile = ((MainActivity) activity).getPref("pf");

			// An empty "pf" means no project file is recorded, and nothing more is loaded.
			if (!projectFile.equals("")==true) {
				((MainActivity) MapState.instance.host.activity).showStatus(
						"Loading project...\n" + DocumentUtils.displayName(projectFile), false, true);
				// A map outside the project directory is refused, and a dialog explains why.
				if (DocumentUtils.isWithin(Uri.parse(projectDir), Uri.parse(projectFile))) {
					Uri mapUri;
					// A stored name that is not a full URI is resolved against the project
					// directory; a full URI is used as it stands.
					if (!DocumentUtils.isFullUri(projectFile))
						mapUri = DocumentUtils.resolveUri(projectDir, projectFile);
					else
						mapUri = Uri.parse(projectFile);

					if (mapUri != null) {
						String mapPath = DocumentUtils.getParentUri(mapUri.toString());
						String fileName = DocumentUtils.getFileName(mapUri.toString());
						// Checks that the parent folder lists a child with that name before
						// opening the stream, so a deleted map falls to the dialog. That dialog
						// shows the document id after its last ':' (char 58), so
						// "primary:TMEditor/a.tmx" would show "TMEditor/a.tmx".
						if (mapPath != null && fileName != null && DocumentUtils.hasChildNamed(mapPath, fileName)) {
							try {
								InputStream stream = activity.getContentResolver().openInputStream(mapUri);
								// The stream goes to a new thread together with this host, 10 and
								// false, so loadProject returns without waiting for that thread.
								new Thread(new mw(this, stream, 10, false)).start();
							} catch (FileNotFoundException ex) {
								ex.printStackTrace();
								((MainActivity) MapState.instance.host.activity).showDialog("Cannot load project.\n", DocumentUtils.displayName(mapUri.toString()));
							}
						} else {
							((MainActivity) MapState.instance.host.activity).showDialog("Cannot load project.\n",
									DocumentsContract.getDocumentId(mapUri).substring(DocumentsContract.getDocumentId(mapUri)
											.lastIndexOf(58) + 1));
						}
					}
				} else {
					((MainActivity) MapState.instance.host.activity).showDialog(
							"TMEditor cannot load the project.\nThe project must be in the TMEditor project directory.",
							DocumentUtils.displayName(projectDir));
				}
			}
		}
	}

	/**
	 * Synchronized on this object, so two rebuilds cannot interleave while MapState.editor is
	 * swapped. The old editor's vertex move box is hidden and detached and its resources are
	 * released. Then a new MapEditor is built from the map's width, height and tile size, for
	 * example 40 by 30 tiles of 16 by 16 pixels. Each of the four properties must be present as an
	 * Integer; if one is missing, unboxing throws a NullPointerException before the editor is
	 * replaced.
	 */
	public final synchronized void rebuildMap() {

		MapEditor editor = MapState.instance.editor;
		if (editor != null) {
			Actor moveVertexBox = editor.moveVertexBox;
			if (moveVertexBox != null) {
				moveVertexBox.setVisible(false);
				moveVertexBox.remove();
			}

			editor.resetResources();
		}
		MapProperties mapProperties = MapState.instance.mapProperties;

		int mapWidth = ((Integer) mapProperties.get("mapWidth")).intValue();
		int mapHeight = ((Integer) mapProperties.get("mapHeight")).intValue();
		int tileWidth = ((Integer) mapProperties.get("tileWidth")).intValue();
		int tileHeight = ((Integer) mapProperties.get("tileHeight")).intValue();
		AppSettings.instance.mapLoaded = true;
		MapState.instance.editor = new MapEditor(mapWidth, mapHeight, tileWidth, tileHeight);
	}

	/**
	 * Returns the editor to its empty, no-map state without touching the screen. Most settings
	 * flags become false, texturesEnabled, fullscreen and rectSelect become true, and zoom goes
	 * back to 40. It then empties the layer list, the palette, the tileset cache maps, the map and
	 * custom properties and the undo history.
	 */
	public final void resetState() {
		AppSettings settings = AppSettings.instance;
		settings.showHints = false;
		settings.snapToGrid = false;
		settings.autoSave = false;
		settings.mapLoaded = false;
		settings.previewMode = false;
		settings.showGrid = false;
		settings.softKeyboard = false;
		settings.texturesEnabled = true;
		settings.wrapText = false;
		settings.smoothLines = false;
		settings.lockLayers = false;
		settings.fullscreen = true;
		settings.darkTheme = false;
		settings.tilesetLoading = false;
		settings.animations = false;
		settings.debugMode = false;
		settings.metricsOn = false;
		settings.enableUndo = false;
		settings.confirmExit = false;
		settings.snapGuides = false;
		settings.invertZoom = false;
		settings.allowEdit = false;
		settings.rectSelect = true;
		settings.highlightSelection = false;
		settings.showLabels = false;
		settings.drawBorders = false;
		settings.scrollLock = false;
		settings.multiSelect = false;
		settings.pressureSensitive = false;
		settings.showCoords = false;
		settings.restoreState = false;
		settings.pendingBrush = false;
		settings.recentFiles = false;
		settings.touchEnabled = false;
		settings.compact = false;
		settings.tilesetReady = false;
		settings.showTiles = false;
		settings.autoFit = false;
		settings.useMask = false;
		settings.roundCorners = false;
		settings.alignCenter = false;
		settings.cropOnSave = false;
		settings.flipMode = false;
		settings.gridVisible = false;
		settings.eraseMode = false;
		settings.exportAll = false;
		settings.resizeOnLoad = false;
		settings.fillMode = false;
		settings.dragMode = false;
		settings.rotateMode = false;
		settings.outline = false;
		settings.flagA = false;
		settings.flagB = false;
		settings.flagC = false;
		settings.flagD = false;
		settings.flagE = false;
		settings.flagF = false;
		settings.zoomLevel = 40F;
		MapState instance = MapState.instance;
		LayerGroup layerGroup = instance.layerGroup;
		layerGroup.layers.clear();
		layerGroup.currentIndex = 0;
		instance.palette.clearAll();
		TilesetCache tilesetCache = instance.tilesets;
		// dispose runs before the maps are cleared, while they still hold their entries.
		tilesetCache.dispose();
		tilesetCache.textures.clear();
		tilesetCache.maskTextures.clear();
		tilesetCache.regions.clear();
		tilesetCache.maskRegions.clear();
		tilesetCache.sourceNames.clear();
		tilesetCache.imageFileNames.clear();
		tilesetCache.tsxSources.clear();
		tilesetCache.tsxUris.clear();
		tilesetCache.pendingTsx.clear();
		tilesetCache.imageSources.clear();
		tilesetCache.pixmaps.clear();
		tilesetCache.maskPixmaps.clear();
		tilesetCache.firstIdCache.clear();
		tilesetCache.tileWidths.clear();
		tilesetCache.tileHeights.clear();
		tilesetCache.imageWidths.clear();
		tilesetCache.imageHeights.clear();
		tilesetCache.spacings.clear();
		tilesetCache.margins.clear();
		tilesetCache.transColors.clear();
		tilesetCache.columns.clear();
		tilesetCache.tileCounts.clear();
		tilesetCache.tsxFileNames.clear();
		tilesetCache.externalTsx.clear();
		tilesetCache.properties.clear();
		if (tilesetCache.tileProperties != null) {
			ArrayMap tileProperties = tilesetCache.tileProperties;
			tileProperties.clear();
		}

		// This is the same object as the map's own properties (see create), so clearing it also
		// clears them.
		instance.mapProperties.clear();
		Bi customProperties = instance.customProperties;
		ArrayMap propertyMap = customProperties.b;
		propertyMap.clear();
		propertyMap = customProperties.c_3;
		propertyMap.clear();
		instance.history.clear();
		// Resets the autosave counter and last timestamp; autosaveInterval is kept.
		autosaveCount = 0;
		lastTime = 0L;
	}

	/**
	 * Builds MapState before anything reads it. host is set first so loadProject can reach the
	 * activity through it; then come the map, the tileset cache of small maps, the custom property
	 * holder, the layer group, exporter, loader, undo stacks, text bundle, selection and palette.
	 * The screen is created next, sized, shown and given input. Last, a stored "ard" tree starts
	 * loadProject; without one the activity's handler is asked to show the localized
	 * create-directory message.
	 */
	@Override
	public final void create() {
		AppSettings.instance.measure();
		MapState state = MapState.instance;
		state.host = this;
		state.tiledMap = new Map();
		MapProperties properties = state.tiledMap.getProperties();
		// Shares the map's own property object rather than a copy, so writes through mapProperties
		// reach the map.
		state.mapProperties = properties;
		TilesetCache cache = new TilesetCache();
		cache.textures = new ArrayMap(1);
		cache.pixmaps = new ArrayMap(1);
		cache.maskPixmaps = new ArrayMap(1);
		cache.maskTextures = new ArrayMap(1);
		cache.regions = new ArrayMap(1);
		cache.maskRegions = new ArrayMap(1);
		cache.tsxSources = new ArrayMap(1);
		cache.imageSources = new ArrayMap(1);
		cache.tsxUris = new ArrayMap(1);
		cache.pendingTsx = new ArrayMap(1);
		cache.sourceNames = new ArrayMap(1);
		cache.imageFileNames = new ArrayMap(1);
		cache.columns = new ArrayMap(1);
		cache.tileCounts = new ArrayMap(1);
		cache.firstIdCache = new ArrayMap(1);
		cache.tileWidths = new ArrayMap(1);
		cache.tileHeights = new ArrayMap(1);
		cache.imageWidths = new ArrayMap(1);
		cache.imageHeights = new ArrayMap(1);
		cache.spacings = new ArrayMap(1);
		cache.margins = new ArrayMap(1);
		cache.transColors = new ArrayMap(1);
		cache.tsxFileNames = new ArrayMap(1);
		cache.externalTsx = new ArrayMap(1);
		cache.properties = new ArrayMap(1);
		cache.tileProperties = new ArrayMap(1);
		state.tilesets = cache;
		Bi customProperties = new Bi(5, false);
		ArrayMap propertyValues = new ArrayMap(0);
		customProperties.b = propertyValues;
		ArrayMap bufferIndex = new ArrayMap();
		customProperties.c_3 = bufferIndex;
		state.customProperties = customProperties;
		LayerGroup layerGroup = new LayerGroup();
		layerGroup.layers = new Array();
		// Starts at -1, before any layer exists.
		layerGroup.currentIndex = -1;
		state.layerGroup = layerGroup;
		state.exporter = new TmxExporter();
		state.mapLoader = new TmxMapLoader();
		UndoHistory history = new UndoHistory();
		history.undoStack = new Stack();
		history.redoStack = new Stack();
		history.blockedTargets = new Array(0);
		state.history = history;
		// Loaded from the internal i18n/default bundle for the device locale; the no-directory
		// branch below reads its message from this bundle.
		state.textBundle = I18NBundle.createBundle(Gdx.files.internal("i18n/default"), Locale.getDefault());

		SelectionBounds selection = new SelectionBounds();
		IntArray ids = new IntArray();
		selection.cells = ids;
		state.selection = selection;
		state.palette = new TilesetPalette();
		// Level 0 is libGDX's LOG_NONE, which turns logging off.
		Gdx.app.setLogLevel(0);
		dirChecked = ((MainActivity) activity).getBooleanPref("dpc");
		screen = new MapEditorScreen(this);

		int width = Gdx.graphics.getWidth();
		int height = Gdx.graphics.getHeight();
		screen.resize(width, height);
		screen.show();

		// The cast is needed because the multiplexer lives on MapEditorScreen; screen holds that
		// type here.
		Gdx.input.setInputProcessor(((MapEditorScreen) screen).inputMultiplexer);

		state = MapState.instance;
		if (!((MainActivity) this.activity).getPref("ard").equals("")) {
			loadProject();
		} else {
			String message = state.textBundle.get("message_create_dir");
			MainActivity mainActivity = (MainActivity) this.activity;
			// Title and message are stored on the activity before the message is sent, so the
			// handler finds them when it runs.
			mainActivity.dialogTitle = "";
			mainActivity.dialogMessage = message;
			mainActivity.handler.sendEmptyMessage(5);
		}
	}

	/**
	 * Tears down in order: hides and drops the screen, disposes the map, releases the editor's
	 * resources, disposes the tileset cache, then the palette's stage, background texture, batch
	 * and shape renderer before clearing the palette. It finishes by emptying the custom property
	 * maps and clearing the mapLoaded and flagF settings.
	 */
	@Override
	public final void dispose() {
		if (screen != null) {
			screen.hide();
		}
		// With screen set to null, render, resize, pause and resume skip it after disposal.
		screen = null;
		MapState.instance.tiledMap.dispose();
		MapEditor editor = MapState.instance.editor;
		if (editor != null) {
			editor.resetResources();
		}
		MapState.instance.tilesets.dispose();

		TilesetPalette palette = MapState.instance.palette;
		palette.stage.dispose();
		palette.backgroundTexture.dispose();
		palette.batch.dispose();
		palette.shapeRenderer.dispose();
		palette.clearAll();
		Bi customProperties = MapState.instance.customProperties;
		ArrayMap propertyMap;
		propertyMap = customProperties.b;
		propertyMap.clear();
		propertyMap = customProperties.c_3;
		propertyMap.clear();
		AppSettings settings = AppSettings.instance;
		settings.mapLoaded = false;
		settings.flagF = false;
	}

	/**
	 * Stops catching the back key while paused; resume turns catching back on.
	 */
	@Override
	public final void pause() {
		if (screen != null) {
			screen.pause();
		}

		Gdx.input.setCatchBackKey(false);
	}

	@Override
	public final void render() {

		// Passes the frame's delta time to the screen; nothing is drawn while no screen is set.
		if (screen != null) {
			float delta = Gdx.graphics.getDeltaTime();
			screen.render(delta);
		}
	}

	@Override
	public final void resize(int width, int height) {
		// AppSettings.measure runs before the screen is resized, the same order as in create.
		AppSettings.instance.measure();
		if (screen != null) {
			screen.resize(width, height);
		}
	}

	@Override
	public final void resume() {
		if (screen != null) {
			screen.resume();
		}
		Gdx.input.setCatchBackKey(true);
	}
}
