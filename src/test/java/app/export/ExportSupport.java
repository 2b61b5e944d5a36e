package app.export;

import app.DeviceJobs;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import device.DeviceHost;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A device with a small project (TMEditor/proj/map.tmx + tiles.png) and two tilesets in TMEditor/sets, opened as a user does. */
final class ExportSupport {
	/** The 8 colours of the 64x32 tileset image, tile by tile (4 columns, 2 rows, 16x16 px). */
	static final int[] COLOURS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF, 0xFF808080, 0xFFFFFFFF};

	/** The map: 15x10 tiles of 16 px; layer "ground" has gid 1,2 in the top row and 5 .. 8 at the bottom corners; layer "collision" holds objectsXml. */
	static String map(String mapProps, String groundProps, String objectsXml) {
		// Both flags off: the tile layer comes before the object layer and only the "tiles"
		// tileset is written.
		return map(mapProps, groundProps, objectsXml, false, false);
	}

	/**
	 * tileLayerOnTop: the tile layer comes last in the file, i.e. it is the top (current) layer after loading;
	 * twoTilesets: a second tileset "more" (the same image, firstgid 9) whose tile 2 (gid 11) lies at col 2 of the top row.
	 */
	static String map(String mapProps, String groundProps, String objectsXml, boolean tileLayerOnTop, boolean twoTilesets) {
		StringBuilder csv = new StringBuilder();
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 15; x++) {
				// Earlier tests win, but no two positions overlap. Cells (0,0)=1, (1,0)=2,
				// (0,9)=5, (14,9)=8 and also (4,4)=1; every other cell is 0.
				int gid = y == 0 && x == 0 ? 1 : y == 0 && x == 1 ? 2 : y == 9 && x == 0 ? 5 : y == 9 && x == 14 ? 8 : y == 4 && x == 4 ? 1 : twoTilesets && y == 0 && x == 2 ? 11 : 0;
				// Every cell but the very last is followed by a comma, so the list holds exactly
				// 150 values with no trailing comma.
				csv.append(gid).append(y == 9 && x == 14 ? "\n" : ",");
			}
			// Each row ends with a line break, so the last cell is followed by two.
			csv.append('\n');
		}
		// groundProps and mapProps are spliced in as raw XML, so callers pass whole property
		// elements or an empty string.
		String layer = " <layer id=\"1\" name=\"ground\" width=\"15\" height=\"10\">\n  <properties>" + groundProps + "</properties>\n"
				+ "  <data encoding=\"csv\">\n" + csv + "</data>\n </layer>\n";
		String objects = " <objectgroup id=\"2\" name=\"collision\">\n" + objectsXml + " </objectgroup>\n";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<map version=\"1.0\" orientation=\"orthogonal\" renderorder=\"right-down\" width=\"15\" height=\"10\" tilewidth=\"16\" tileheight=\"16\" nextlayerid=\"3\" nextobjectid=\"3\">\n"
				+ " <properties>" + mapProps + "</properties>\n"
				+ " <tileset firstgid=\"1\" name=\"tiles\" tilewidth=\"16\" tileheight=\"16\" tilecount=\"8\" columns=\"4\">\n"
				+ "  <image source=\"tiles.png\" width=\"64\" height=\"32\"/>\n </tileset>\n"
				+ (twoTilesets ? " <tileset firstgid=\"9\" name=\"more\" tilewidth=\"16\" tileheight=\"16\" tilecount=\"8\" columns=\"4\">\n"
				+ "  <image source=\"tiles.png\" width=\"64\" height=\"32\"/>\n </tileset>\n" : "")
				+ (tileLayerOnTop ? objects : layer) + (tileLayerOnTop ? layer : objects) + "</map>\n";
	}

	/**
	 * Property elements to pass as mapProps.
	 */
	static final String RI_MAP_PROPS = "<property name=\"background_index\" value=\"1\"/>";
	/**
	 * Property elements to pass as groundProps. scroll_speed is the only non-integer value.
	 */
	static final String RI_LAYER_PROPS = "<property name=\"type\" value=\"2\"/><property name=\"tile_index\" value=\"3\"/><property name=\"scroll_speed\" value=\"0.5\"/>";
	/** A 16x16 square polygon over the bottom-left cell (col 0, row 9). */
	static final String SQUARE = "  <object id=\"1\" x=\"0\" y=\"144\">\n   <polygon points=\"0,0 16,0 16,16 0,16\"/>\n  </object>\n";

	/**
	 * Each generated tileset names its image after itself, stores prop under "kind" and gives tile
	 * 2 the property solid=1.
	 */
	static String tsx(String name, String prop) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<tileset name=\"" + name + "\" tilewidth=\"16\" tileheight=\"16\" tilecount=\"8\" columns=\"4\">\n"
				+ " <properties>\n  <property name=\"kind\" value=\"" + prop + "\"/>\n </properties>\n"
				+ " <image source=\"" + name + ".png\" width=\"64\" height=\"32\"/>\n"
				+ " <tile id=\"2\">\n  <properties>\n   <property name=\"solid\" value=\"1\"/>\n  </properties>\n </tile>\n</tileset>\n";
	}

	/** Writes the device folder: prefs with the working folder chosen, the project and the tileset folder. */
	static File device(File dir, String tmx) throws Exception {
		// The device's storage lives under dir/storage. Project and tilesets sit side by side in
		// Documents/TMEditor.
		File storage = new File(dir, "storage"), proj = new File(storage, "Documents/TMEditor/proj"), sets = new File(storage, "Documents/TMEditor/sets");
		proj.mkdirs();
		sets.mkdirs();
		DeviceJobs.chooseWorkingFolder(dir);
		png(new File(proj, "tiles.png"));
		Files.writeString(new File(proj, "map.tmx").toPath(), tmx, StandardCharsets.UTF_8);
		png(new File(sets, "rocks.png"));
		png(new File(sets, "grass.png"));
		Files.writeString(new File(sets, "rocks.tsx").toPath(), tsx("rocks", "hard"), StandardCharsets.UTF_8);
		Files.writeString(new File(sets, "grass.tsx").toPath(), tsx("grass", "soft"), StandardCharsets.UTF_8);
		// A file without the .tsx extension beside the two tilesets in the set folder.
		Files.writeString(new File(sets, "notes.txt").toPath(), "not a tileset", StandardCharsets.UTF_8);
		return proj;
	}

	static void png(File f) throws Exception {
		// Pixel (40, 20) lies in tile row 1, column 2: 20/16*4 + 40/16 = 6, so it is 0xFF808080. A
		// tile's index is its gid minus 1.
		DeviceJobs.writePng(f, 64, 32, (x, y) -> COLOURS[y / 16 * 4 + x / 16]);
	}

	/** Starts the device and opens TMEditor/proj/map.tmx through the toolbar's open button and the document picker. */
	static DeviceHost open(File dir) throws Exception {
		DeviceHost d = DeviceJobs.start(dir);
		DeviceJobs.openMap(d, "Documents/TMEditor/proj/map.tmx");
		// A few frames so the opened map is shown before the caller acts.
		d.frames(5);
		return d;
	}

	/** Map menu (toolbar "9" → Map → Export as) and one of its entries. */
	static void exportAs(DeviceHost d, String entry) throws Exception {
		DeviceJobs.mapMenu(d, "Export as");
		d.tap(entry);
	}

	/** Collects what the screen shows (toasts, started activities) over frames until it contains text, at most ~5 s. */
	static String awaitScreen(DeviceHost d, String text) throws Exception {
		// Starts from what is already shown, so a message shown before the first frame also
		// counts.
		StringBuilder seen = new StringBuilder(d.screen());
		// At most 200 frames. If the text never appears, everything collected is returned and the
		// caller's assertion fails.
		for (int i = 0; i < 200 && seen.indexOf(text) < 0; i++) {
			d.frames(1);
			seen.append(d.screen());
		}
		return seen.toString();
	}

	/** Taps item i of the (only) list of the open dialog on the editor screen. */
	static void tapListItem(DeviceHost d, int i) throws Exception {
		// find gives null when no visible List exists.
		DeviceJobs.tapListRow(d, find(DeviceJobs.stage().getRoot(), List.class), i);
	}

	/** Taps the n-th (0-based, in drawing order) visible text button with this text on the editor screen. */
	static void tapButton(DeviceHost d, String text, int n) throws Exception {
		java.util.List<TextButton> found = new java.util.ArrayList<>();
		collect(DeviceJobs.stage().getRoot(), text, found);
		// Throws IndexOutOfBoundsException when fewer than n + 1 matching buttons are visible.
		DeviceJobs.tapActor(d, found.get(n));
	}

	static void collect(Actor a, String text, java.util.List<TextButton> out) {
		// A hidden actor hides its whole subtree, so its children are not searched.
		if (!a.isVisible()) return;
		if (a instanceof TextButton && text.equals(((TextButton) a).getText().toString())) out.add((TextButton) a);
		if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, text, out);
	}

	static boolean dialogShown() {
		return find(DeviceJobs.stage().getRoot(), com.badlogic.gdx.scenes.scene2d.ui.Dialog.class) != null;
	}

	static java.util.List<String> sorted(String[] names) {
		// Sorts a copy, so the caller's array keeps its order.
		java.util.List<String> l = new java.util.ArrayList<>(java.util.Arrays.asList(names));
		java.util.Collections.sort(l);
		return l;
	}

	/** The first visible actor of this type below a (or a itself), in drawing order. */
	static <T> T find(Actor a, Class<T> type) {
		// Hidden actors are skipped. Returns null when none of this type is visible.
		for (T t : DeviceJobs.actors(a, type)) if (((Actor) t).isVisible()) return t;
		return null;
	}

	/** Taps tile (col,row) of the shown tileset palette. */
	static void tapPaletteTile(DeviceHost d, int col, int row) throws Exception {
		float[] p = DeviceJobs.paletteTileOnScreen(col, row);
		d.tap(p[0], p[1]);
	}
}
