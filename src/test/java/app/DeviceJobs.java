package app;

import app.bytes.AppSettings;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.editor2.MapEditorScreen;
import app.input.MapEditor;
import app.input.TilesetPalette;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import device.DeviceHost;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;
import javax.imageio.ImageIO;

/**
 * What the device tests share: starting the device with its working folder chosen, fresh app settings, PNG files,
 * the menu jobs every test goes through (new map, open, add tileset), taps on actors, and looks at the editor.
 */
public final class DeviceJobs {
	/** The working folder the user picked: Documents in the device storage (it holds TMEditor/). */
	public static final String ROOT = "content://com.android.externalstorage.documents/tree/primary%3ADocuments/document/primary%3ADocuments";

	/**
	 * This class only holds static helpers.
	 */
	private DeviceJobs() {
	}

	// ---- the device

	/**
	 * The app keeps its tool and dialog flags in a static AppSettings that a new start does not reset, and Robolectric
	 * runs the tests of a class in one sandbox: gives the settings the values of a first start.
	 */
	public static void freshSettings() throws Exception {
		Constructor<AppSettings> c = AppSettings.class.getDeclaredConstructor();
		c.setAccessible(true);
		// A new instance from the private constructor holds the values of a first start.
		AppSettings fresh = c.newInstance();
		for (Field f : AppSettings.class.getDeclaredFields()) {
			// Static fields are skipped, instance among them, so only the per-start values are
			// reset.
			if (Modifier.isStatic(f.getModifiers())) continue;
			f.setAccessible(true);
			// The values are copied into the existing object instead of replacing it, so every
			// reference already held to AppSettings.instance sees the reset.
			f.set(AppSettings.instance, f.get(fresh));
		}
	}

	/** Writes the device folder of a later start: Documents/TMEditor/ in the storage and the prefs with the working folder chosen; extra prefs as "key=s:value" lines. */
	public static void chooseWorkingFolder(File dir, String... prefs) throws Exception {
		new File(dir, "storage/Documents/TMEditor").mkdirs();
		// The first line stores ROOT under key ard, in the same key=s:value form as the extra
		// lines.
		StringBuilder p = new StringBuilder("ard=s:" + ROOT + "\n");
		for (String line : prefs) p.append(line).append('\n');
		Files.writeString(new File(dir, "ptme.properties").toPath(), p.toString());
	}

	/** Boots the 1280x720 device of this folder. */
	public static DeviceHost start(File dir) throws Exception {
		return new DeviceHost(dir, 1280, 720).start();
	}

	/** {@link #chooseWorkingFolder} then {@link #start}: a later start, straight to the editor. */
	public static DeviceHost startWithWorkingFolder(File dir, String... prefs) throws Exception {
		chooseWorkingFolder(dir, prefs);
		return start(dir);
	}

	// ---- files

	/** Writes a w x h PNG (RGBA) whose pixel (x, y), y down, has the ARGB colour argb(x, y); makes the parent folders. */
	public static File writePng(File f, int w, int h, IntBinaryOperator argb) throws Exception {
		// f needs a parent folder. A bare file name has none, and the call fails here.
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		// Rows are the outer loop and columns the inner. TYPE_INT_ARGB takes argb as given, so the
		// alpha is kept.
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, argb.applyAsInt(x, y));
		ImageIO.write(img, "png", f);
		return f;
	}

	// ---- menu jobs (taps only: the callers run the frames they need)

	/** Main menu ("9") → Map → an entry. */
	public static void mapMenu(DeviceHost d, String entry) throws Exception {
		d.tap("9");
		d.tap("Map");
		d.tap(entry);
	}

	/** Main menu → Map → New map, named so, default size (15x10 tiles of 32x32) → Apply. */
	public static void newMap(DeviceHost d, String name) throws Exception {
		mapMenu(d, "New map");
		d.tap("Name");
		d.type(name);
		d.tap("Apply");
	}

	/** Tileset menu ("6") → Add tileset → Browse → the image (a storage path) → Apply, with the map's tile size. */
	public static void addTileset(DeviceHost d, String path) throws Exception {
		d.tap("6");
		d.tap("Add tileset");
		d.tap("Browse");
		d.pick(path);
		d.tap("Apply");
	}

	/** Opens a project file (a storage path) through the toolbar's open button ("11") and the document picker. */
	public static void openMap(DeviceHost d, String path) throws Exception {
		d.tap("11");
		d.pick(path);
	}

	/** Runs frames until cond holds (the app's background threads), at most about 5 s. */
	public static void waitUntil(DeviceHost d, BooleanSupplier cond) throws Exception {
		// At most 200 frames run. cond is checked before each frame, so no frame runs when it
		// already holds. On timeout this returns without failing.
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) d.frames(1);
	}

	// ---- the editor screen

	public static MapEditorScreen screen() {
		// The cast only holds while the editor screen is the host's screen.
		return (MapEditorScreen) MapState.instance.host.screen;
	}

	public static Stage stage() {
		return screen().stage;
	}

	/** The actors below a (and a itself) of this type, in drawing order. */
	public static <T> java.util.List<T> actors(Actor a, Class<T> type) {
		return actors(a, type, new ArrayList<>());
	}

	private static <T> java.util.List<T> actors(Actor a, Class<T> type, java.util.List<T> out) {
		if (type.isInstance(a)) out.add(type.cast(a));
		// The walk goes depth first, parent before children, in child order, which is drawing
		// order.
		if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) actors(c, type, out);
		return out;
	}

	/** Taps an actor at a point of its own (x right, y up from its bottom left). */
	public static void tapAt(DeviceHost d, Actor a, float x, float y) throws InterruptedException {
		// The point goes from local to stage to screen coordinates. The last step flips y to the
		// top-left origin that tap takes.
		Vector2 p = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(x, y)));
		d.tap(p.x, p.y);
	}

	/** Taps an actor by its middle. */
	public static void tapActor(DeviceHost d, Actor a) throws InterruptedException {
		tapAt(d, a, a.getWidth() / 2, a.getHeight() / 2);
	}

	/** Taps a toolbar button by its id (strip buttons are named by tile ids too, so a plain tap by name may hit them). */
	public static void tool(DeviceHost d, String id) throws InterruptedException {
		// An unknown id gives null here, and tapActor then throws.
		tapActor(d, (Actor) screen().buttonsByName.get(id));
	}

	/** Taps row i (0 on top) of a list. */
	public static void tapListRow(DeviceHost d, List<?> list, int i) throws InterruptedException {
		// Rows run down from the top while y runs up. For example, with height 100 and item height
		// 20, row 1 is tapped at y = 100 - 1.5 * 20 = 70.
		tapAt(d, list, list.getWidth() / 2, list.getHeight() - (i + 0.5f) * list.getItemHeight());
	}

	// ---- the map

	/** The current layer. */
	public static ObjectTileLayer currentLayer() {
		return MapState.instance.layerGroup.getLayer(MapState.instance.layerGroup.currentIndex);
	}

	/** The global tile id in a cell of the layer (row 0 at the bottom), 0 when empty. */
	public static int tileId(ObjectTileLayer layer, int col, int row) {
		TiledMapTileLayer.Cell c = layer.getCell(col, row);
		// A missing cell and a cell without a tile both count as empty and give 0.
		return c == null || c.getTile() == null ? 0 : c.getTile().getId();
	}

	/** The screen point (top-left origin, as touches are given) of the centre of a map cell (row 0 at the bottom). */
	public static float[] cellOnScreen(int col, int row) {
		MapEditor e = MapState.instance.editor;
		// The cell centre is found in world units from the bottom-left of bounds. For example, col
		// 2 with tile width 32 gives bounds.x + 80. Projecting it gives screen y up.
		Vector3 v = e.camera.project(new Vector3(e.bounds.x + (col + 0.5f) * e.tileWidth, e.bounds.y + (row + 0.5f) * e.tileHeight, 0));
		// y is flipped to the top-left origin that touches use.
		return new float[]{v.x, AppSettings.instance.screenHeight - v.y};
	}

	/** Taps the middle of a map cell (row 0 at the bottom). */
	public static void tapCell(DeviceHost d, int col, int row) throws InterruptedException {
		float[] p = cellOnScreen(col, row);
		d.tap(p[0], p[1]);
	}

	/** The screen point of the centre of a tile of the shown tileset palette (row 0 on top). */
	public static float[] paletteTileOnScreen(int col, int row) {
		TilesetPalette p = MapState.instance.palette;
		// Palette rows count down from the top edge of gridBounds, so the centre of row 0 is half
		// a tile below that edge.
		Vector3 v = p.camera.project(new Vector3(p.gridBounds.x + (col + 0.5f) * p.tileWidth,
				p.gridBounds.y + p.gridBounds.height - (row + 0.5f) * p.tileHeight, 0));
		return new float[]{v.x, AppSettings.instance.screenHeight - v.y};
	}
}
