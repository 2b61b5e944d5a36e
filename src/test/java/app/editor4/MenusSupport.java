package app.editor4;

import app.DeviceJobs;
import com.badlogic.gdx.scenes.scene2d.Actor;
import device.DeviceHost;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Shared setup for the menu and layer tests: a started device with a working folder, a map, taps on actors. */
final class MenusSupport {
	private MenusSupport() {
	}

	/**
	 * Starts the device with the working folder already chosen. Each test is a new device, i.e. a new process:
	 * the app's static settings object gets its initial values again (Robolectric keeps statics between tests).
	 */
	static DeviceHost start(File dir) throws Exception {
		// A new settings object has to be in place before the start, so the starting app sees
		// initial values and nothing left by an earlier test.
		DeviceJobs.freshSettings();
		return DeviceJobs.startWithWorkingFolder(dir);
	}

	/** Main menu → Map → New map "menus" of 15 x 10 tiles of 32 x 32: one tile layer. */
	static void newMap(DeviceHost d) throws Exception {
		DeviceJobs.newMap(d, "menus");
	}

	/** A 64 x 32 image in the device storage: a red and a green 32 x 32 tile. */
	static File tilesImage(File dir) throws Exception {
		// The colours are ARGB: x 0..31 is opaque red (tile id 1) and x 32..63 is opaque green
		// (tile id 2).
		return DeviceJobs.writePng(new File(dir, "tiles.png"), 64, 32, (x, y) -> x < 32 ? 0xffff0000 : 0xff00ff00);
	}

	/**
	 * Opens (toolbar "11") a 15 x 10 map of the device storage with a tileset of two tiles and one tile layer
	 * "ground"; rows are given from the top, '1'/'2' are tile ids, '.' is empty.
	 */
	static void openMap(DeviceHost d, String... rows) throws Exception {
		File proj = new File(d.storage, "Documents/TMEditor/proj");
		tilesImage(proj);
		StringBuilder csv = new StringBuilder();
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 15; x++) {
				// Missing rows, and the short ends of rows, count as '.'. So openMap(d) with no
				// rows gives an empty layer. Characters past column 15 or row 10 are ignored.
				char ch = y < rows.length && x < rows[y].length() ? rows[y].charAt(x) : '.';
				// '.' is written as gid 0, an empty cell, and other characters are written as they
				// are, so only one-digit ids fit. No comma follows the last cell (x 14, y 9),
				// which gives exactly 150 values.
				csv.append(ch == '.' ? '0' : ch).append(y == 9 && x == 14 ? "" : ",");
			}
		}
		Files.writeString(new File(proj, "map.tmx").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<map version=\"1.2\" orientation=\"orthogonal\" renderorder=\"right-down\" width=\"15\" height=\"10\" tilewidth=\"32\" tileheight=\"32\" infinite=\"0\" nextlayerid=\"2\" nextobjectid=\"1\">\n"
				+ " <tileset firstgid=\"1\" name=\"tiles\" tilewidth=\"32\" tileheight=\"32\" tilecount=\"2\" columns=\"2\">\n"
				+ "  <image source=\"tiles.png\" width=\"64\" height=\"32\"/>\n </tileset>\n"
				+ " <layer id=\"1\" name=\"ground\" width=\"15\" height=\"10\">\n  <data encoding=\"csv\">\n" + csv + "\n</data>\n </layer>\n</map>\n");
		DeviceJobs.openMap(d, "Documents/TMEditor/proj/map.tmx");
		d.frames(10);
	}

	/** The current layer's cells as rows from the top: tile ids, '.' for an empty cell. */
	static List<String> rows() {
		app.editor.ObjectTileLayer l = DeviceJobs.currentLayer();
		List<String> out = new ArrayList<>();
		// The layer's y 0 is its bottom row, so the loop runs from the top down to return rows in
		// the same order openMap takes them.
		for (int y = l.getHeight() - 1; y >= 0; y--) {
			StringBuilder r = new StringBuilder();
			for (int x = 0; x < l.getWidth(); x++) {
				int id = DeviceJobs.tileId(l, x, y);
				// An id of 10 or more takes two characters, and its row string is then longer than
				// the layer width.
				r.append(id == 0 ? "." : Integer.toString(id));
			}
			out.add(r.toString());
		}
		return out;
	}

	/** The actors of the editor's stage of this type and name, in drawing order. */
	static <T extends Actor> List<T> find(Class<T> type, String name) {
		List<T> out = DeviceJobs.actors(DeviceJobs.stage().getRoot(), type);
		// A null name keeps every actor of the type.
		out.removeIf(a -> name != null && !name.equals(a.getName()));
		return out;
	}

	/** Taps the actor at a point given as fractions of its width and height (from its top left). */
	static void tap(DeviceHost d, Actor a, float fx, float fy) throws Exception {
		// Actor coordinates have y up from the bottom left, so fy is flipped. For example, fy 0.25
		// on a 40-high actor taps at y 30.
		DeviceJobs.tapAt(d, a, a.getWidth() * fx, a.getHeight() * (1 - fy));
	}

	/** Taps tile number i (0-based) of the shown tileset palette (one row). */
	static void tapPaletteTile(DeviceHost d, int i) throws Exception {
		float[] p = DeviceJobs.paletteTileOnScreen(i, 0);
		d.tap(p[0], p[1]);
		d.frames(5);
	}
}
