package app.input;

import app.DeviceJobs;
import app.editor.MapState;
import device.DeviceHost;
import java.io.File;

/**
 * Test setup for map editing (P3): a device with a working folder, a new 15x10 map of 32px tiles made
 * through the main menu, a tileset added through the image picker from a 2x2-tile PNG in the device storage,
 * and long presses and drags on the map.
 */
final class EditingSupport {
	final DeviceHost d;

	/**
	 * The PNG is written before the device starts, so the image picker finds tiles.png in the
	 * device storage.
	 */
	EditingSupport(File dir) throws Exception {
		DeviceJobs.freshSettings();
		DeviceJobs.chooseWorkingFolder(dir);
		// a 64x64 image: four 32x32 tiles, red / blue on top, green / white below
		DeviceJobs.writePng(new File(dir, "storage/tiles.png"), 64, 64, (x, y) -> x < 32 ? y < 32 ? 0xffff0000 : 0xff00ff00 : y < 32 ? 0xff0000ff : 0xffffffff);
		d = DeviceJobs.start(dir);
	}

	/** Main menu → Map → New map, named "m", default size; then Tileset menu → Add tileset → Browse → tiles.png → Apply. */
	EditingSupport mapWithTileset() throws Exception {
		DeviceJobs.newMap(d, "m");
		d.frames(10);
		DeviceJobs.addTileset(d, "/tiles.png");
		d.frames(10);
		// Looking at the screen here drops the setup's toasts, so a later look shows only what the
		// test itself caused.
		d.screen();
		return this;
	}

	/** Shows the tileset palette ("7"), long-presses the given tiles (col, row pairs; each press toggles one tile) and hides it. */
	EditingSupport pickTiles(int... cells) throws InterruptedException {
		tool("7");
		// Cells come in col, row pairs; an odd count throws on cells[i + 1].
		for (int i = 0; i < cells.length; i += 2) {
			float[] p = DeviceJobs.paletteTileOnScreen(cells[i], cells[i + 1]);
			// A 500 ms hold on one point is a long press; picking the same tile twice unpicks it.
			d.press(p[0], p[1], 500, p[0], p[1]);
		}
		tool("7");
		return this;
	}

	/** The toasts shown (and what else is on the screen) since the last look. */
	String screen() {
		return d.screen();
	}

	static MapState state() {
		return MapState.instance;
	}

	static MapEditor editor() {
		return MapState.instance.editor;
	}

	/** The global tile id in a map cell, 0 when empty. */
	static int tile(int col, int row) {
		// Reads the current layer, with rows counted from the bottom.
		return DeviceJobs.tileId(DeviceJobs.currentLayer(), col, row);
	}

	/** Taps a toolbar button by its id (strip buttons are named by tile ids too, so a plain tap by name may hit them). */
	void tool(String id) throws InterruptedException {
		DeviceJobs.tool(d, id);
	}

	void tapCell(int col, int row) throws InterruptedException {
		DeviceJobs.tapCell(d, col, row);
	}

	/** Long press on one point, drag to another, lift. */
	void pressAndDrag(float[] from, float[] to) throws InterruptedException {
		// The 600 ms hold makes this a selecting long press; a press with no hold pans the view
		// instead.
		d.press(from[0], from[1], 600, to[0], to[1]);
	}
}
