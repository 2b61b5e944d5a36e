package app.editor4;

import app.DeviceJobs;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import device.DeviceHost;
import java.io.File;

/** Shared setup of the tileset tests: a device with a new map made through the program, and small PNGs in its project folder. */
final class TilesetSupport {
	private TilesetSupport() {
	}

	/** Starts the program with the working folder chosen and makes a new 15x10 map of 32x32 tiles ("Main menu" > Map > New map). */
	static DeviceHost startWithMap(File root) throws Exception {
		DeviceJobs.freshSettings();
		DeviceHost d = DeviceJobs.startWithWorkingFolder(root);
		DeviceJobs.newMap(d, "m");
		d.frames(20);
		return d;
	}

	/** The folder of the project made by {@link #startWithMap}. */
	static File projectDir(DeviceHost d) {
		// The project made by newMap "m" is the folder whose name starts with "m_". listFiles
		// gives null when the folder is missing, and then dirs[0] throws.
		File[] dirs = new File(d.storage, "Documents/TMEditor").listFiles(f -> f.isDirectory() && f.getName().startsWith("m_"));
		return dirs[0];
	}

	/** Writes a PNG of w x h pixels whose 32x32 cells have distinct colours, into the project folder (sub path allowed). */
	static File png(DeviceHost d, String path, int w, int h) throws Exception {
		return DeviceJobs.writePng(new File(projectDir(d), path), w, h, (x, y) -> {
			// Cells are 32 pixels with 8 per row. For example, x 40, y 40 is cell 1 + 8 = 9.
			int cell = x / 32 + y / 32 * 8;
			// Each channel is masked to 0..255. For cell 9, red is 270 & 0xff = 14. For cell 13,
			// green is -5 & 0xff = 251. Blue follows x.
			return 0xff000000 | (cell * 30 & 0xff) << 16 | (255 - cell * 20 & 0xff) << 8 | (x * 2 & 0xff);
		});
	}

	/** Tileset menu ("6") > Add tileset > Browse > the image (a path in the project folder) > Apply, with the map's tile size. */
	static void addTileset(DeviceHost d, String path) throws Exception {
		DeviceJobs.addTileset(d, "Documents/TMEditor/" + projectDir(d).getName() + "/" + path);
		d.frames(5);
	}


	/** Tileset menu ("6") > Properties > the tileset's row: its properties dialog. */
	static void properties(DeviceHost d, String tileset) throws InterruptedException {
		d.tap("6");
		d.tap("Properties");
		tapListItem(d, tileset);
	}

	/** Taps the row showing this item in the list of the topmost open dialog. */
	static void tapListItem(DeviceHost d, String item) throws InterruptedException {
		List<?> found = null;
		for (Actor a : DeviceJobs.stage().getActors()) {
			// A later match among the stage's top actors replaces an earlier one, so the list
			// drawn last wins.
			if (a instanceof Group) for (List<?> l : DeviceJobs.actors(a, List.class)) if (((List) l).getItems().indexOf(item, false) >= 0) found = l;
		}
		if (found == null) throw new AssertionError("no list with " + item);
		DeviceJobs.tapListRow(d, found, ((List) found).getItems().indexOf(item, false));
	}

	/** Taps the n-th text field of the topmost dialog and types the text there. */
	static void typeInto(DeviceHost d, int n, String text) throws InterruptedException {
		Actor top = null;
		// The last visible Dialog in stage order is taken. With none, top stays null.
		for (Actor a : DeviceJobs.stage().getActors()) if (a instanceof Dialog && a.isVisible()) top = a;
		DeviceJobs.tapActor(d, DeviceJobs.actors(top, TextField.class).get(n));
		d.type(text);
	}

	/** Taps a field of a dialog (by its actor name), which opens the "Change value" popup, types the value there and confirms. */
	static void enterValue(DeviceHost d, String field, String value) throws InterruptedException {
		d.tap(field);
		typeInto(d, 0, value);
		d.tap("OK");
	}

	/** Where tile i (0 = top left) of the shown palette tileset is on the screen (touch coordinates). */
	static float[] tileOnScreen(DeviceHost d, int i) {
		app.input.TilesetPalette p = app.editor.MapState.instance.palette;
		// For example, 128 / 32 = 4 columns, so tile 5 is column 1, row 1.
		int columns = (int) (p.gridBounds.width / p.tileWidth);
		return DeviceJobs.paletteTileOnScreen(i % columns, i / columns);
	}
}
