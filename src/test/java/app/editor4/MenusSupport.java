package app.editor4;

import app.bytes.AppSettings;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.editor2.MapEditorScreen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import device.DeviceHost;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/** Shared setup for the menu and layer tests: a started device with a working folder, a map, taps on actors. */
final class MenusSupport {
	static final String ROOT = "content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3A";

	private MenusSupport() {
	}

	/**
	 * Starts the device with the working folder already chosen. Each test is a new device, i.e. a new process:
	 * the app's static settings object gets its initial values again (Robolectric keeps statics between tests).
	 */
	static DeviceHost start(File dir) throws Exception {
		Constructor<AppSettings> c = AppSettings.class.getDeclaredConstructor();
		c.setAccessible(true);
		AppSettings fresh = c.newInstance();
		for (Field f : AppSettings.class.getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) f.set(AppSettings.instance, f.get(fresh));
		}
		new File(dir, "storage/TMEditor").mkdirs();
		Files.writeString(new File(dir, "ptme.properties").toPath(), "ard=s:" + ROOT + "\n");
		return new DeviceHost(dir, 1280, 720).start();
	}

	/** Main menu → Map → New map "menus" of 15 x 10 tiles of 32 x 32: one tile layer. */
	static void newMap(DeviceHost d) throws Exception {
		d.tap("9");
		d.tap("Map");
		d.tap("New map");
		d.tap("Name");
		d.type("menus");
		d.tap("Apply");
	}

	/** A 64 x 32 image in the device storage: a red and a green 32 x 32 tile. */
	static File tilesImage(File dir) throws Exception {
		dir.mkdirs();
		BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, x < 32 ? 0xffff0000 : 0xff00ff00);
		File f = new File(dir, "tiles.png");
		ImageIO.write(img, "png", f);
		return f;
	}

	/**
	 * Opens (toolbar "11") a 15 x 10 map of the device storage with a tileset of two tiles and one tile layer
	 * "ground"; rows are given from the top, '1'/'2' are tile ids, '.' is empty.
	 */
	static void openMap(DeviceHost d, String... rows) throws Exception {
		File proj = new File(d.storage, "TMEditor/proj");
		tilesImage(proj);
		StringBuilder csv = new StringBuilder();
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 15; x++) {
				char ch = y < rows.length && x < rows[y].length() ? rows[y].charAt(x) : '.';
				csv.append(ch == '.' ? '0' : ch).append(y == 9 && x == 14 ? "" : ",");
			}
		}
		Files.writeString(new File(proj, "map.tmx").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<map version=\"1.2\" orientation=\"orthogonal\" renderorder=\"right-down\" width=\"15\" height=\"10\" tilewidth=\"32\" tileheight=\"32\" infinite=\"0\" nextlayerid=\"2\" nextobjectid=\"1\">\n"
				+ " <tileset firstgid=\"1\" name=\"tiles\" tilewidth=\"32\" tileheight=\"32\" tilecount=\"2\" columns=\"2\">\n"
				+ "  <image source=\"tiles.png\" width=\"64\" height=\"32\"/>\n </tileset>\n"
				+ " <layer id=\"1\" name=\"ground\" width=\"15\" height=\"10\">\n  <data encoding=\"csv\">\n" + csv + "\n</data>\n </layer>\n</map>\n");
		d.tap("11");
		d.pick("TMEditor/proj/map.tmx");
		d.frames(10);
	}

	/** The current layer's cells as rows from the top: tile ids, '.' for an empty cell. */
	static List<String> rows() {
		ObjectTileLayer l = MapState.instance.layerGroup.getLayer(MapState.instance.layerGroup.currentIndex);
		List<String> out = new ArrayList<>();
		for (int y = l.getHeight() - 1; y >= 0; y--) {
			StringBuilder r = new StringBuilder();
			for (int x = 0; x < l.getWidth(); x++) {
				TiledMapTileLayer.Cell c = l.getCell(x, y);
				r.append(c == null || c.getTile() == null ? "." : Integer.toString(c.getTile().getId()));
			}
			out.add(r.toString());
		}
		return out;
	}

	static Stage stage() {
		return ((MapEditorScreen) MapState.instance.host.screen).stage;
	}

	/** The actors of the editor's stage of this type and name, in drawing order. */
	static <T extends Actor> List<T> find(Class<T> type, String name) {
		List<T> out = new ArrayList<>();
		collect(stage().getRoot(), type, name, out);
		return out;
	}

	static <T extends Actor> void collect(Actor a, Class<T> type, String name, List<T> out) {
		if (type.isInstance(a) && (name == null || name.equals(a.getName()))) out.add(type.cast(a));
		if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, type, name, out);
	}

	/** Taps the actor at a point given as fractions of its width and height (from its top left). */
	static void tap(DeviceHost d, Actor a, float fx, float fy) throws Exception {
		Stage s = a.getStage();
		Vector2 p = s.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() * fx, a.getHeight() * (1 - fy))));
		d.tap(p.x, p.y);
	}

	static void tap(DeviceHost d, Actor a) throws Exception {
		tap(d, a, 0.5f, 0.5f);
	}

	/** Taps tile number i (0-based) of the shown tileset palette. */
	static void tapPaletteTile(DeviceHost d, int i) throws Exception {
		app.input.TilesetPalette pal = MapState.instance.palette;
		Vector3 v = new Vector3(pal.gridBounds.x + 32 * i + 16, pal.gridBounds.y + 16, 0);
		pal.camera.project(v);
		d.tap(v.x, d.height - v.y);
		d.frames(5);
	}
}
