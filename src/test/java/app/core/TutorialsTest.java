/*
 * Drives each tutorial lesson end to end on a Robolectric-hosted device. TutorialSupport.start
 * clears the lesson state left in the static singletons and starts the program, and lesson() opens
 * Help, Tutorials and taps the lesson's button. After each tap the test reads message(), which
 * joins the labels of the visible actor named "tutorial", and checks which button blinks through
 * the animated flag of its style's drawable. The taps must follow the order the lesson expects: OK
 * closes the current message, and the next step shows only once the awaited action has happened.
 * Lesson progress is read straight from MapState.instance.tutorial and AppSettings.instance.
 */
package app.core;

import static app.core.TutorialSupport.blinking;
import static app.core.TutorialSupport.blinkingOnStage;
import static app.core.TutorialSupport.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.DeviceJobs;
import app.bytes.AppSettings;
import app.bytes.SyncLock;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.input.TilesetPalette;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import device.DeviceHost;
import device.DeviceStorage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The interactive tutorials: Help, Tutorials, a lesson; each shows its messages, blinks the button to press and follows the user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.GraphicsShadow.class, DeviceHost.StageShadow.class, DeviceStorage.QueryShadow.class})
public class TutorialsTest {
	// Each test gets a fresh temporary folder as the device's root, so maps and images written by
	// one test never reach another.
	@Rule
	public TemporaryFolder device = new TemporaryFolder();

	@Test
	public void newMapLessonFollowsMainMenuMapNewMapAndChainsToAddTileset() throws Exception {
		DeviceHost d = TutorialSupport.start(device.getRoot());
		TutorialSupport.lesson(d, "Tutorial create new map");
		// Two messages come at once: message() joins their labels with newlines and trims the last
		// one, giving step 0, a newline and step 1.
		assertEquals("Tutorial: new map, step 0.\nTutorial: new map, step 1.", message());
		assertTrue(blinking("9"));
		// OK only closes the message; the lesson waits for the blinking main menu button before
		// showing step 2.
		d.tap("OK");
		assertEquals("", message());
		d.tap("9");
		assertEquals("Tutorial: new map, step 2.", message());
		// Once the awaited button is pressed, its blinking stops.
		assertFalse(blinking("9"));
		d.tap("OK");
		d.tap("Map");
		d.tap("New map");
		assertEquals("Tutorial: new map, step 3.", message());
		d.tap("OK");
		d.tap("Name");
		d.type("first");
		synchronized (SyncLock.lock) { // holds the new map's save (TaskRunnable 4) while the frames run
			d.tap("Apply");
			d.frames(5);
			// saveBusy still set shows the save is held by the lock, so step 4 is checked while
			// the map is still being saved.
			assertTrue(AppSettings.instance.saveBusy);
			assertEquals("Tutorial: new map, step 4.", message());
		}
		d.frames(30); // the new map is saved: the lesson ends and the next one starts
		// The first entry of the working folder starts with the typed name "first" followed by an
		// underscore.
		assertTrue(new java.io.File(d.storage, "Documents/TMEditor").list()[0].startsWith("first_"));
		// The finished lesson chains straight into the add tileset lesson, whose handle is an
		// AddTilesetStep.
		assertTrue(MapState.instance.tutorial.handle instanceof AddTilesetStep);
		assertEquals("Tutorial: add tileset, step 0.\nTutorial: add tileset, step 1.", message());
		assertTrue(blinking("6"));
	}

	@Test
	public void addTilesetLessonFollowsTheTilesetMenuAndEndsWhenTheTilesetIsApplied() throws Exception {
		DeviceHost d = TutorialSupport.start(device.getRoot());
		// The lesson is started on an existing map.
		TutorialSupport.newMap(d, "m");
		TutorialSupport.lesson(d, "Cancel"); // the tutorial menu's cancel starts nothing
		assertFalse(AppSettings.instance.tutorialStarted);
		// The screen dump holds no tutorial text after Cancel.
		assertFalse(d.screen().contains("Tutorial"));
		TutorialSupport.lesson(d, "Tutorial add tileset");
		assertEquals("Tutorial: add tileset, step 0.\nTutorial: add tileset, step 1.", message());
		assertTrue(blinking("6"));
		d.tap("OK");
		d.tap("6");
		assertEquals("Tutorial: add tileset, step 2.", message());
		assertFalse(blinking("6"));
		d.tap("OK");
		d.tap("Add tileset");
		assertEquals("Tutorial: add tileset, step 3.", message());
		d.tap("OK");
		// The 128x64 image is written into the documents folder only now, so the file picker
		// opened by Browse can return it.
		TutorialSupport.writePng(new java.io.File(d.storage, "Documents/TMEditor/tiles.png"), 128, 64);
		d.tap("Browse");
		d.pick("/Documents/TMEditor/tiles.png");
		d.tap("Apply");
		// Apply adds the tileset, and that ends the lesson.
		assertEquals(1, MapState.instance.tilesets.getTilesetCount());
		assertNull(MapState.instance.tutorial.handle); // the lesson is over
	}

	@Test
	public void addLayerLessonFollowsTheLayersDialogAndBlinksItsMoveButtons() throws Exception {
		DeviceHost d = TutorialSupport.start(device.getRoot());
		TutorialSupport.newMap(d, "m");
		TutorialSupport.lesson(d, "Tutorial add layer");
		// This lesson opens with a title line instead of a step 0, paired with step 1.
		assertEquals("Tutorial: add layer\nTutorial: working with layer, step 1.", message());
		d.tap("OK");
		// Here OK moves on to step 2 at once; only then does the layers button blink.
		assertEquals("Tutorial: working with layer, step 2.", message());
		assertTrue(blinking("8"));
		d.tap("OK");
		d.tap("8");
		assertEquals("Tutorial: working with layer, step 3.", message());
		assertFalse(blinking("8"));
		d.tap("OK");
		d.tap("Add");
		assertEquals("Tutorial: working with layer, step 4.", message());
		d.tap("OK");
		d.tap("OK"); // the layer type dialog: a tile layer
		assertEquals("Tutorial: working with layer, step 5.", message());
		// Step 5 blinks the dialog's move-up and move-down buttons, looked up by name on the stage
		// rather than among the toolbar buttons.
		assertTrue(blinkingOnStage("bmu"));
		assertTrue(blinkingOnStage("bmd"));
		d.tap("OK");
		d.tap("OK"); // the layers dialog
		// The map's first layer plus the one just added.
		assertEquals(2, MapState.instance.layerGroup.getLayerCount());
		assertNull(MapState.instance.tutorial.handle);
	}

	@Test
	public void editTileLayerLessonOpensThePaletteAndWaitsForAPickedTile() throws Exception {
		DeviceHost d = TutorialSupport.start(device.getRoot());
		TutorialSupport.newMap(d, "m");
		// The tileset gives the palette tiles that can be picked.
		TutorialSupport.addTileset(d);
		TutorialSupport.lesson(d, "Tutorial edit tile layer");
		assertEquals("Tutorial: edit layer, step 1.", message());
		assertTrue(blinking("7"));
		d.tap("OK");
		d.tap("7");
		assertTrue(AppSettings.instance.showTileset);
		assertEquals("Tutorial: edit layer, step 2.", message());
		assertFalse(blinking("7"));
		d.tap("OK");
		TilesetPalette palette = MapState.instance.palette;
		// With 32x32 tiles, palette point (48, 48) lies in column 1, row 1; the palette camera
		// turns it into screen coordinates.
		Vector3 tile = palette.camera.project(new Vector3(48, 48, 0)); // a tile of the palette, on the screen
		// The projected y counts up from the bottom, while the press takes y counted down from the
		// top, so it is flipped against 720.
		TutorialSupport.longPress(d, tile.x, 720 - tile.y);
		// The long press picks the tile, which shows as a single overlay on the palette.
		assertEquals(1, palette.getOverlayCount());
		assertEquals("Tutorial: edit layer, step 3.", message());
		d.tap("OK");
		TutorialSupport.longPress(d, tile.x, 720 - tile.y); // the same tile again: unpicked
		assertEquals(0, palette.getOverlayCount());
		// Unpicking clears the overlay and leads on to step 4.
		assertEquals("Tutorial: edit layer, step 4.", message());
	}

	@Test
	public void editObjectLayerLessonAddsAnObjectLayerAndWaitsForTheRectangle() throws Exception {
		DeviceHost d = TutorialSupport.start(device.getRoot());
		TutorialSupport.newMap(d, "m");
		TutorialSupport.lesson(d, "Tutorial edit object layer");
		assertEquals("Tutorial: edit object layer, step 1.\nTutorial: edit object layer, step 2.", message());
		d.tap("OK");
		assertEquals("Tutorial: edit object layer, step 3.", message());
		assertTrue(blinking("8"));
		d.tap("OK");
		d.tap("8");
		assertEquals("Tutorial: edit object layer, step 4.", message());
		d.tap("OK");
		d.tap("Add");
		assertEquals("Tutorial: edit object layer, step 5.", message());
		d.tap("OK");
		d.tap("OK"); // the layer type dialog: a tile layer
		d.tap("OK"); // the layers dialog: there is no object layer yet, so the lesson adds and selects one
		assertEquals("Tutorial: edit object layer, step 6.", message());
		ObjectTileLayer layer = DeviceJobs.currentLayer();
		// Type 2 is an object layer, and the lesson has made it the current layer.
		assertEquals(2, layer.layerType);
		d.tap("OK");
		assertEquals("Tutorial: edit object layer, step 7.\nTutorial: edit object layer, step 8.", message());
		// Step 8 blinks button "19"; pressing it stops the blinking, and the next tap on the map
		// draws the rectangle.
		assertTrue(blinking("19"));
		d.tap("OK");
		d.tap("19");
		assertFalse(blinking("19"));
		d.tap(640, 300); // a rectangle on the map
		d.frames(5);
		// The tap added one object, and that moves the lesson on to steps 9 and 10.
		assertEquals(1, layer.objects.getCount());
		assertEquals("Tutorial: edit object layer, step 9.\nTutorial: edit object layer, step 10.", message());
		assertTrue(blinking("23"));
		// The skin's shared button style and its font colour are taken before the polygon's OK
		// button starts blinking.
		TextButtonStyle shared = DeviceJobs.screen().skin.get(TextButtonStyle.class);
		Color color = shared.fontColor;
		d.tap("OK");
		d.tap("21");
		d.tap(500, 400); // a polygon's first vertex: its OK button blinks
		// The screen dump lists the polygon's own OK button.
		assertTrue(d.screen().contains("TextButton \"OK\" #polygon"));
		assertSame(color, shared.fontColor); // the skin's other buttons keep their colour
	}

	@Test
	public void copyPasteLessonWaitsForASelectedRegionThenBlinksPaste() throws Exception {
		DeviceHost d = TutorialSupport.start(device.getRoot());
		TutorialSupport.newMap(d, "m");
		TutorialSupport.lesson(d, "Tutorial copy paste tiles");
		// Step 1 is left out at first; it comes back together with step 4 once a region is
		// selected.
		assertEquals("Tutorial: copy paste, step 0.\nTutorial: copy paste, step 2.", message());
		assertTrue(blinking("17"));
		d.tap("OK");
		d.tap("17");
		assertEquals("Tutorial: copy paste, step 3.", message());
		d.tap("OK");
		TutorialSupport.longPress(d, 640, 300); // selects one cell of the map
		assertEquals(1, MapState.instance.editor.selectedCells.size);
		// The selected region brings back step 1 together with step 4.
		assertEquals("Tutorial: copy paste, step 1.\nTutorial: copy paste, step 4.", message());
		assertFalse(blinking("17"));
		// The blinking moves from the copy button "17" to "18", the paste button the lesson waits
		// for.
		assertTrue(blinking("18"));
	}

	@Test
	public void copyPasteLessonWithoutAMapSaysSomethingWentWrong() throws Exception {
		DeviceHost d = TutorialSupport.start(device.getRoot());
		d.screen(); // the start's toasts
		TutorialSupport.lesson(d, "Tutorial copy paste tiles");
		// Without a map the lesson shows an error toast but still shows its opening messages.
		assertTrue(d.screen().contains("toast: \"Something went wrong (error 1).\""));
		assertEquals("Tutorial: copy paste, step 0.\nTutorial: copy paste, step 2.", message());
	}
}
