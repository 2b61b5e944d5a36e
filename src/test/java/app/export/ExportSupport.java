package app.export;

import app.editor.MapState;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.math.Vector2;
import app.editor2.MapEditorScreen;
import app.input.TilesetPalette;
import device.DeviceHost;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.imageio.ImageIO;

/** A device with a small project (TMEditor/proj/map.tmx + tiles.png) and two tilesets in TMEditor/sets, opened as a user does. */
final class ExportSupport {
	static final String ROOT = "content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3A";
	/** The 8 colours of the 64x32 tileset image, tile by tile (4 columns, 2 rows, 16x16 px). */
	static final int[] COLOURS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF, 0xFF808080, 0xFFFFFFFF};

	/** The map: 15x10 tiles of 16 px; layer "ground" has gid 1,2 in the top row and 5 .. 8 at the bottom corners; layer "collision" holds objectsXml. */
	static String map(String mapProps, String groundProps, String objectsXml) {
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
				int gid = y == 0 && x == 0 ? 1 : y == 0 && x == 1 ? 2 : y == 9 && x == 0 ? 5 : y == 9 && x == 14 ? 8 : y == 4 && x == 4 ? 1 : twoTilesets && y == 0 && x == 2 ? 11 : 0;
				csv.append(gid).append(y == 9 && x == 14 ? "\n" : ",");
			}
			csv.append('\n');
		}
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

	static final String RI_MAP_PROPS = "<property name=\"background_index\" value=\"1\"/>";
	static final String RI_LAYER_PROPS = "<property name=\"type\" value=\"2\"/><property name=\"tile_index\" value=\"3\"/><property name=\"scroll_speed\" value=\"0.5\"/>";
	/** A 16x16 square polygon over the bottom-left cell (col 0, row 9). */
	static final String SQUARE = "  <object id=\"1\" x=\"0\" y=\"144\">\n   <polygon points=\"0,0 16,0 16,16 0,16\"/>\n  </object>\n";

	static String tsx(String name, String prop) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<tileset name=\"" + name + "\" tilewidth=\"16\" tileheight=\"16\" tilecount=\"8\" columns=\"4\">\n"
				+ " <properties>\n  <property name=\"kind\" value=\"" + prop + "\"/>\n </properties>\n"
				+ " <image source=\"" + name + ".png\" width=\"64\" height=\"32\"/>\n"
				+ " <tile id=\"2\">\n  <properties>\n   <property name=\"solid\" value=\"1\"/>\n  </properties>\n </tile>\n</tileset>\n";
	}

	/** Writes the device folder: prefs with the working folder chosen, the project and the tileset folder. */
	static File device(File dir, String tmx) throws Exception {
		File storage = new File(dir, "storage"), proj = new File(storage, "TMEditor/proj"), sets = new File(storage, "TMEditor/sets");
		proj.mkdirs();
		sets.mkdirs();
		Files.writeString(new File(dir, "ptme.properties").toPath(), "ard=s:" + ROOT + "\n");
		png(new File(proj, "tiles.png"));
		Files.writeString(new File(proj, "map.tmx").toPath(), tmx, StandardCharsets.UTF_8);
		png(new File(sets, "rocks.png"));
		png(new File(sets, "grass.png"));
		Files.writeString(new File(sets, "rocks.tsx").toPath(), tsx("rocks", "hard"), StandardCharsets.UTF_8);
		Files.writeString(new File(sets, "grass.tsx").toPath(), tsx("grass", "soft"), StandardCharsets.UTF_8);
		Files.writeString(new File(sets, "notes.txt").toPath(), "not a tileset", StandardCharsets.UTF_8);
		return proj;
	}

	static void png(File f) throws Exception {
		BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 32; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, COLOURS[y / 16 * 4 + x / 16]);
		ImageIO.write(img, "png", f);
	}

	/** Starts the device and opens TMEditor/proj/map.tmx through the toolbar's open button and the document picker. */
	static DeviceHost open(File dir) throws Exception {
		DeviceHost d = new DeviceHost(dir, 1280, 720).start();
		d.tap("11");
		d.pick("TMEditor/proj/map.tmx");
		d.frames(5);
		return d;
	}

	/** Map menu (toolbar "9" → Map → Export as) and one of its entries. */
	static void exportAs(DeviceHost d, String entry) throws Exception {
		d.tap("9");
		d.tap("Map");
		d.tap("Export as");
		d.tap(entry);
	}

	/** Runs frames until cond holds (the app's background threads), at most ~5 s. */
	static void await(DeviceHost d, java.util.function.BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) d.frames(1);
	}

	/** Collects what the screen shows (toasts, started activities) over frames until it contains text, at most ~5 s. */
	static String awaitScreen(DeviceHost d, String text) throws Exception {
		StringBuilder seen = new StringBuilder(d.screen());
		for (int i = 0; i < 200 && seen.indexOf(text) < 0; i++) {
			d.frames(1);
			seen.append(d.screen());
		}
		return seen.toString();
	}

	/** Taps item i of the (only) list of the open dialog on the editor screen. */
	static void tapListItem(DeviceHost d, int i) throws Exception {
		List<?> list = find(((MapEditorScreen) MapState.instance.host.screen).stage.getRoot(), List.class);
		Stage s = list.getStage();
		float h = list.getItemHeight();
		Vector2 p = s.stageToScreenCoordinates(list.localToStageCoordinates(new Vector2(list.getWidth() / 2, list.getHeight() - (i + 0.5f) * h)));
		d.tap(p.x, p.y);
	}

	/** Taps the n-th (0-based, in drawing order) visible text button with this text on the editor screen. */
	static void tapButton(DeviceHost d, String text, int n) throws Exception {
		java.util.List<TextButton> found = new java.util.ArrayList<>();
		collect(((MapEditorScreen) MapState.instance.host.screen).stage.getRoot(), text, found);
		TextButton b = found.get(n);
		Vector2 p = b.getStage().stageToScreenCoordinates(b.localToStageCoordinates(new Vector2(b.getWidth() / 2, b.getHeight() / 2)));
		d.tap(p.x, p.y);
	}

	static void collect(Actor a, String text, java.util.List<TextButton> out) {
		if (!a.isVisible()) return;
		if (a instanceof TextButton && text.equals(((TextButton) a).getText().toString())) out.add((TextButton) a);
		if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, text, out);
	}

	static boolean dialogShown() {
		return find(((MapEditorScreen) MapState.instance.host.screen).stage.getRoot(), com.badlogic.gdx.scenes.scene2d.ui.Dialog.class) != null;
	}

	static java.util.List<String> sorted(String[] names) {
		java.util.List<String> l = new java.util.ArrayList<>(java.util.Arrays.asList(names));
		java.util.Collections.sort(l);
		return l;
	}

	static <T> T find(Actor a, Class<T> type) {
		if (type.isInstance(a) && a.isVisible()) return type.cast(a);
		if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) {
			T t = find(c, type);
			if (t != null) return t;
		}
		return null;
	}

	/** Taps tile (col,row) of the shown tileset palette. */
	static void tapPaletteTile(DeviceHost d, int col, int row) throws Exception {
		TilesetPalette p = MapState.instance.palette;
		Vector3 v = new Vector3(p.gridBounds.x + col * p.tileWidth + p.tileWidth / 2f, p.gridBounds.y + p.gridBounds.height - row * p.tileHeight - p.tileHeight / 2f, 0);
		p.camera.project(v);
		d.tap(v.x, d.height - v.y);
	}
}
