package app.editor2;

import static app.DeviceJobs.screen;
import static app.DeviceJobs.tapCell;
import static app.DeviceJobs.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.DeviceJobs;
import app.bytes.AppSettings;
import app.editor.ObjectTileLayer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import device.DeviceHost;
import device.DeviceStorage;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Touch routing and the Back key (TouchInputHandler), from the program's start: a new 15x10 map with a 2x2-tile
 * tileset, tile (0, 0) picked in the palette so that a tap on the map paints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.GraphicsShadow.class, DeviceHost.StageShadow.class, DeviceStorage.QueryShadow.class})
public class TouchRoutingTest {
	@Rule
	public TemporaryFolder device = new TemporaryFolder();

	DeviceHost d;

	/** Main menu > Map > New map "m"; Tileset menu > Add tileset > Browse > tiles.png > Apply. */
	void start() throws Exception {
		// AppSettings is one shared instance, so settings of an earlier test must not carry over.
		DeviceJobs.freshSettings();
		File dir = device.getRoot();
		DeviceJobs.chooseWorkingFolder(dir);
		// the 2x2-tile tileset: four coloured quadrants
		DeviceJobs.writePng(new File(dir, "storage/tiles.png"), 64, 64, (x, y) -> 0xff000000 | (x < 32 ? 0xff0000 : 0) | (y < 32 ? 0xff00 : 0));
		d = DeviceJobs.start(dir);
		DeviceJobs.newMap(d, "m");
		d.frames(10);
		// The picker path is relative to the device storage, where the image was written.
		DeviceJobs.addTileset(d, "/tiles.png");
		d.frames(10);
	}

	/** Picks tile (0, 0) of the palette with a long press. */
	void pickTile() throws InterruptedException {
		// "7" opens the palette. The second "7" closes it so that taps reach the map.
		tool(d, "7");
		float[] p = DeviceJobs.paletteTileOnScreen(0, 0);
		d.press(p[0], p[1], 500, p[0], p[1]);
		tool(d, "7");
	}

	/** How many cells of the current layer hold a tile. */
	static int painted() {
		ObjectTileLayer l = DeviceJobs.currentLayer();
		int n = 0;
		for (int x = 0; x < l.getWidth(); x++)
			for (int y = 0; y < l.getHeight(); y++) if (DeviceJobs.tileId(l, x, y) != 0) n++;
		return n;
	}

	/** The names of the stage's actors named "dialog" (the app's dialogs). */
	static String dialogs() {
		StringBuilder sb = new StringBuilder();
		// The name itself is appended, giving "dialog " once per open dialog, or "" when none is
		// open.
		for (Actor a : screen().stage.getActors()) if ("dialog".equals(a.getName())) sb.append(a.getName()).append(" ");
		return sb.toString();
	}

	@Test
	public void aTapOnAnOpenDialogGoesToTheDialogNotToTheMapUnderIt() throws Exception {
		start();
		pickTile();
		tapCell(d, 5, 5);
		assertEquals(1, painted()); // with a tile picked a tap paints
		d.tap("6");
		d.tap("Add tileset"); // a full-screen dialog over the map
		assertTrue(AppSettings.instance.textOpen);
		d.tap("Cancel");
		assertEquals("", dialogs());
		assertEquals(1, painted()); // the tap closed the dialog and painted nothing under the button
		tapCell(d, 6, 5);
		assertEquals(2, painted()); // closed, the map takes taps again
	}

	@Test
	public void tapsOnEachFullScreenDialogLeaveTheMapAndBackClosesIt() throws Exception {
		start();
		pickTile();
		// each dialog: the taps that open it (and use it), then the button that closes it
		String[][] jobs = {{"9", "Map", "Custom properties", "OK"}, {"9", "Map", "New map", "Cancel"},
				{"9", "Map", "Resize", "Cancel"}, {"9", "Map", "Export as", "Back"}, {"9", "Tools", "Back"},
				{"9", "Tools", "Mirror map", "Back"}, {"9", "Tools", "Random map", "Back"}, {"6", "Tile setting", "Back"},
				{"6", "Properties", "Cancel"}, {"10", "Cancel"}, {"12", "Show layers", "Back"}, {"12", "Tutorials", "Cancel"},
				{"6", "Tile setting", "Replace tile", "Cancel"}};
		// Each round paints cell (i, 4), so the count is i before and i+1 after. The 13 jobs fit
		// the 15 columns.
		for (int i = 0; i < jobs.length; i++) {
			String[] taps = jobs[i];
			// The second-to-last tap is the one that opens the dialog. It labels failures and
			// singles out "Replace tile".
			String name = taps[taps.length - 2];
			for (String t : taps) d.tap(t);
			assertEquals(name, i, painted()); // the taps on the dialog painted nothing under it
			assertEquals(name, "", dialogs());
			if (name.equals("Replace tile")) { // it empties the tile strip and shows the palette: pick the tile again
				tool(d, "7");
				pickTile();
			}
			tapCell(d, i, 4);
			assertEquals(name, i + 1, painted()); // closed, the map takes taps again
			// This reopens the dialog without its closing tap, so Back does the closing.
			for (int j = 0; j < taps.length - 1; j++) d.tap(taps[j]);
			d.back();
			assertEquals(name, "", dialogs()); // Back closed it, no Exit dialog on top
		}
	}

	@Test
	public void backClosesTheOpenDialogsThenThePaletteThenAsksToExit() throws Exception {
		start();
		tool(d, "8");
		d.tap("Add"); // layers dialog with the layer-type dialog on top
		assertEquals("dialog dialog ", dialogs());
		d.back();
		assertEquals("", dialogs());
		assertFalse(AppSettings.instance.dialogOpen);
		d.tap("6");
		d.tap("Add tileset");
		d.back();
		assertEquals("", dialogs());
		assertFalse(AppSettings.instance.textOpen);
		tool(d, "7");
		assertTrue(AppSettings.instance.showTileset);
		d.back();
		assertFalse(AppSettings.instance.showTileset);
		assertEquals("", dialogs());
		d.back();
		String screen = d.screen();
		assertTrue(screen, screen.contains("Do you want to exit TMEditor?"));
		d.back(); // the exit dialog is up: Back doesn't stack a second one
		assertEquals("dialog ", dialogs());
		d.tap("No");
		assertEquals("", dialogs());
		d.back(); // asks again
		d.tap("Yes");
		// "Yes" finishes the activity.
		assertTrue(d.activity.isFinishing());
	}
}
