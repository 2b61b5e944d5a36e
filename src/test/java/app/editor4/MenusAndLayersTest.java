/*
 * Tests the main menu with its Map and Tools submenus, the background image, the layers dialog,
 * help and its tutorial list, all reached from a freshly started program by tapping shown widgets.
 * MenusSupport.start boots the device, and MenusSupport.newMap or openMap supply a map whose
 * current layer rows() returns as one string per row, as the asserts read them. The helpers here
 * count open dialogs as Dialog actors named "dialog", and read a layers dialog row through its
 * select CheckBox, which is named after the row index. Several tests call d.screen() just before
 * the tap under test, so the next dump's toasts and started intents come from that tap.
 */
package app.editor4;

import static app.editor4.MenusSupport.find;
import static app.editor4.MenusSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import app.DeviceJobs;
import app.bytes.AppSettings;
import app.editor.LayerGroup;
import app.editor.MapState;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import device.DeviceHost;
import device.DeviceStorage;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main menu ("9"), tools, background image, layers dialog ("8"), help ("12") and the Back key, from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.GraphicsShadow.class, DeviceHost.StageShadow.class, DeviceStorage.QueryShadow.class})
public class MenusAndLayersTest {
	// Each test gets a fresh temporary folder as the device's root.
	@Rule
	public TemporaryFolder device = new TemporaryFolder();

	// The number of open dialogs, counted as Dialog actors named "dialog" that find returns; 0
	// means every menu and dialog is closed.
	static int dialogs() {
		return find(Dialog.class, "dialog").size();
	}

	// The live layer group of the shared map state, read again on each call so later taps show up.
	static LayerGroup layers() {
		return MapState.instance.layerGroup;
	}

	/** The cells of row i of the layers dialog: select, lock, show/hide, name, opacity, properties. */
	static List<Actor> layerRow(int i) {
		// Row i's select CheckBox is named after i; its parent Table is the row, and that Table's
		// children, in order, are the six cells listed above.
		Table row = (Table) find(CheckBox.class, Integer.toString(i)).get(0).getParent();
		// toArray(Actor.class) turns the libGDX Array of children into a typed array, so the test
		// indexes a fixed snapshot of the row.
		return Arrays.asList(row.getChildren().toArray(Actor.class));
	}

	@Test
	public void mainMenuOffersItsEntriesAndItsBackButtonClosesIt() throws Exception {
		DeviceHost d = MenusSupport.start(device.getRoot());
		d.tap("9");
		String screen = d.screen();
		// Every entry of the main menu shows up as a TextButton in the screen dump.
		for (String entry : new String[]{"Support TMEditor", "Map", "Tools", "Background image", "Back"}) {
			assertTrue(screen, screen.contains("TextButton \"" + entry + "\""));
		}
		d.tap("Back");
		assertEquals(0, dialogs());
		// Closing with Back leaves nothing in the way: the menu opens again as exactly one dialog.
		d.tap("9"); // opens again
		assertEquals(1, dialogs());
	}

	@Test
	public void supportTMEditorReadsThePurchaseButGrantsNothing() throws Exception {
		DeviceHost d = MenusSupport.start(device.getRoot());
		d.tap("9");
		d.screen();
		d.tap("Support TMEditor");
		assertEquals(0, dialogs()); // the menu closes
		assertFalse(AppSettings.instance.menuOpen);
		// The tap writes no "unlimited" key into the "ptme" preferences.
		assertFalse(Gdx.app.getPreferences("ptme").contains("unlimited"));
		// No "started:" line in the dump means no intent was launched.
		assertFalse(d.screen().contains("started:")); // no purchase flow is started
	}

	@Test
	public void mapSubmenuOpensFromTheMainMenuAndItsBackLetsTheMenuOpenAgain() throws Exception {
		DeviceHost d = MenusSupport.start(device.getRoot());
		d.tap("9");
		d.tap("Map");
		String screen = d.screen();
		for (String entry : new String[]{"New map", "Custom properties", "Resize", "Export as", "Back"}) {
			assertTrue(screen, screen.contains("TextButton \"" + entry + "\""));
		}
		// The Map submenu replaces the main menu, so only one dialog is open.
		assertEquals(1, dialogs());
		d.tap("Back");
		assertEquals(0, dialogs());
		d.tap("9");
		// After the submenu's Back, the main menu opens again with its support entry.
		assertTrue(d.screen().contains("TextButton \"Support TMEditor\""));
	}

	@Test
	public void toolsNeedAMap() throws Exception {
		DeviceHost d = MenusSupport.start(device.getRoot());
		d.tap("9");
		d.screen();
		d.tap("Tools");
		// Without a map, Tools only shows the "Create new map" toast, and its dialog flag stays
		// false.
		assertTrue(d.screen().contains("toast: \"Create new map\""));
		assertFalse(AppSettings.instance.toolsDialogOpen);
		d.tap("Background image");
		// Background image is refused the same way.
		assertTrue(d.screen().contains("toast: \"Create new map\""));
		assertFalse(AppSettings.instance.backgroundOpen);
	}

	@Test
	public void mirrorMapCopiesTheLeftHalfOntoTheRightAndTheLowerHalfOntoTheUpper() throws Exception {
		DeviceHost d = MenusSupport.start(device.getRoot());
		// openMap is given ten rows of a 15-wide map: row 0 starts with tile 1 and row 9 has tile
		// 2 in its second cell; the rest is empty.
		MenusSupport.openMap(d, "1", "", "", "", "", "", "", "", "", ".2");
		d.tap("9");
		d.tap("Tools");
		d.tap("Mirror map");
		d.tap("Horizontally");
		List<String> r = rows();
		// Horizontally copies column 0 onto column 14 and column 1 onto column 13, so the tile 1
		// in cell 0 reappears in cell 14.
		assertEquals("1.............1", r.get(0));
		assertEquals(".2...........2.", r.get(9));
		d.tap("Vertically");
		r = rows();
		// Vertically copies row 9 onto row 0, so the tile 1s at the top are overwritten by row 9's
		// pattern.
		assertEquals(".2...........2.", r.get(0));
		assertEquals(".2...........2.", r.get(9));
		d.tap("Back");
		assertEquals(0, dialogs());
		assertFalse(AppSettings.instance.mirrorDialogOpen);
		d.tap("9");
		d.tap("Tools");
		d.tap("Mirror map");
		d.tap("Both");
		assertEquals(".2...........2.", rows().get(0)); // symmetric already: unchanged
	}

	@Test
	public void randomMapFillsTheCurrentLayerWithTheTwoPickedTiles() throws Exception {
		DeviceHost d = MenusSupport.start(device.getRoot());
		MenusSupport.openMap(d);
		d.tap("7"); // the tileset palette, where the tiles are picked
		d.tap("9");
		d.tap("Tools");
		d.tap("Random map");
		d.tap("Randomize"); // no tiles picked yet: nothing happens
		assertEquals("...............", rows().get(0));
		// Only the "Add tile" buttons are kept; the first and the second each take the next
		// palette tile tapped.
		List<TextButton> add = find(TextButton.class, null);
		add.removeIf(b -> !"Add tile".equals(b.getText().toString()));
		DeviceJobs.tapActor(d, add.get(0));
		MenusSupport.tapPaletteTile(d, 0);
		DeviceJobs.tapActor(d, add.get(1));
		MenusSupport.tapPaletteTile(d, 1);
		String screen = d.screen();
		// Palette tiles 0 and 1 show in the dialog as labels "1" and "2".
		assertTrue(screen, screen.contains("Label \"1\"") && screen.contains("Label \"2\""));
		d.tap("Randomize");
		String all = String.join("", rows());
		// All 150 cells of the 15x10 layer hold either tile 1 or tile 2.
		assertTrue(all, all.matches("[12]{150}"));
		d.tap("Back");
		assertFalse(AppSettings.instance.randomMapDialogOpen);
	}

	@Test
	public void backgroundImageIsPickedAndAppliedBehindTheMap() throws Exception {
		DeviceHost d = MenusSupport.start(device.getRoot());
		// MenusSupport.tilesImage writes the image that the picker returns from Pictures.
		MenusSupport.tilesImage(new java.io.File(d.storage, "Pictures"));
		MenusSupport.newMap(d);
		d.tap("9");
		d.tap("Background image");
		d.screen();
		d.tap("Browse");
		String screen = d.screen();
		// Browse launches the system open-document picker for images under request code 1.
		assertTrue(screen, screen.contains("started: android.intent.action.OPEN_DOCUMENT type=*/* data=content://media/external/images/media (request 1)"));
		assertFalse(screen, screen.contains("toast: \"Select a tile first.\"")); // the tap stays in the dialog, off the map
		d.pick("Pictures/tiles.png");
		assertTrue(d.screen().contains("Label \"tiles.png\""));
		d.tap("Cancel");
		// Cancel drops the picked image, so no background region is set.
		assertNull(MapState.instance.editor.regionTexture);
		d.tap("9");
		d.tap("Background image");
		d.tap("Browse");
		d.pick("Pictures/tiles.png");
		d.tap("Apply");
		assertEquals(0, dialogs());
		assertFalse(AppSettings.instance.backgroundOpen);
		assertNotNull(MapState.instance.editor.regionTexture);
		// The region has the picked image's size, 64 wide and 32 high.
		assertEquals(64, MapState.instance.editor.regionTexture.getRegionWidth());
		assertEquals(32, MapState.instance.editor.regionTexture.getRegionHeight());
		assertTrue(MapState.instance.editor.backgroundShown); // drawn behind the map
	}

	@Test
	public void backgroundImageCancelledOrItsPickerCancelledLeavesTheNextImageToAddTileset() throws Exception {
		DeviceHost d = MenusSupport.start(device.getRoot());
		MenusSupport.tilesImage(new java.io.File(d.storage, "Pictures"));
		DeviceJobs.writePng(new java.io.File(d.storage, "Pictures/rocks.png"), 32, 32, (x, y) -> 0xff0000ff);
		MenusSupport.newMap(d);
		d.tap("9");
		d.tap("Background image");
		d.tap("Cancel");
		// After the background dialog is cancelled, the next picked image goes to Add tileset.
		DeviceJobs.addTileset(d, "Pictures/tiles.png");
		d.frames(5);
		d.tap("9");
		d.tap("Background image");
		d.tap("Browse");
		// pick(null) cancels the picker with no image.
		d.pick(null);
		DeviceJobs.addTileset(d, "Pictures/rocks.png");
		d.frames(5);
		// Both images became tilesets, named after their files without the extension and in the
		// order they were added.
		assertEquals(Arrays.asList("tiles", "rocks"), Arrays.asList(MapState.instance.tilesets.getNames()));
		assertEquals(0, dialogs()); // no Background image dialog came back with the picked image
	}

	@Test
	public void layerRowsPickTheCurrentLayerAndSetLockVisibilityOpacityAndName() throws Exception {
		DeviceHost d = MenusSupport.start(device.getRoot());
		MenusSupport.newMap(d);
		d.tap("8");
		d.tap("Add");
		d.tap("OK"); // a second tile layer
		assertEquals(2, layers().layers.size);
		// Cell 0, the select box of row 1, makes layer 1 the current layer.
		DeviceJobs.tapActor(d, layerRow(1).get(0));
		assertEquals(1, layers().currentIndex);
		// Cell 1 of row 0 is the lock box.
		DeviceJobs.tapActor(d, layerRow(0).get(1));
		assertTrue(layers().getLayer(0).locked); // locked
		// Cell 2 toggles visibility: the first tap hides layer 1, the second shows it again.
		DeviceJobs.tapActor(d, layerRow(1).get(2));
		assertFalse(layers().getLayer(1).isVisible());
		DeviceJobs.tapActor(d, layerRow(1).get(2));
		assertTrue(layers().getLayer(1).isVisible());
		Slider opacity = find(Slider.class, "0").get(0);
		// A tap at 30% of the slider's width sets a value below 0.5, and the layer takes exactly
		// that opacity (delta 0).
		MenusSupport.tap(d, opacity, 0.3f, 0.5f);
		assertEquals(opacity.getValue(), layers().getLayer(0).getOpacity(), 0f);
		assertTrue(opacity.getValue() < 0.5f);
		DeviceJobs.tapActor(d, layerRow(1).get(3)); // the name field opens the rename dialog
		List<TextField> fields = find(TextField.class, "1");
		// The tap near the right end of the rename field puts the cursor after the old name, so
		// the ten backspaces that follow erase up to ten characters before "Walls" is typed.
		MenusSupport.tap(d, fields.get(fields.size() - 1), 0.98f, 0.5f);
		d.type("\b\b\b\b\b\b\b\b\b\bWalls");
		d.tap("OK");
		assertEquals("Walls", layers().getLayer(1).getName());
		// The row's name field shows the new name too.
		assertEquals("Walls", ((TextField) layerRow(1).get(3)).getText());
		// This OK closes the layers dialog itself.
		d.tap("OK");
		assertEquals(0, dialogs());
	}

	@Test
	public void layerCustomPropertiesAreAddedRemovedAndSavedByOk() throws Exception {
		DeviceHost d = MenusSupport.start(device.getRoot());
		MenusSupport.newMap(d);
		d.tap("8");
		d.tap("Properties");
		// Properties opens the custom properties of the current tile layer.
		assertTrue(d.screen().contains("Label \"Tile layer - Custom properties\""));
		// Each property is entered through a name popup and a value popup; the popup's field is
		// the newest TextField, which is why the last one in the list is tapped.
		for (String[] p : new String[][]{{"floor", "stone"}, {"gone", "x"}}) {
			d.tap("Add");
			d.tap("name"); // the name popup
			List<TextField> f = find(TextField.class, null);
			DeviceJobs.tapActor(d, f.get(f.size() - 1));
			d.type(p[0]);
			d.tap("OK");
			d.tap("value"); // the value popup
			f = find(TextField.class, null);
			DeviceJobs.tapActor(d, f.get(f.size() - 1));
			d.type(p[1]);
			d.tap("OK");
		}
		// OK saves both rows into the layer's properties.
		d.tap("OK");
		assertEquals("stone", layers().getLayer(0).getProperties().get("floor"));
		assertEquals("x", layers().getLayer(0).getProperties().get("gone"));
		d.tap("Properties");
		List<CheckBox> boxes = find(CheckBox.class, null);
		DeviceJobs.tapActor(d, boxes.get(boxes.size() - 1)); // the row "gone"
		d.tap("Remove");
		d.tap("OK");
		// Remove followed by OK drops only the checked row, and "floor" stays.
		assertFalse(layers().getLayer(0).getProperties().containsKey("gone"));
		assertEquals("stone", layers().getLayer(0).getProperties().get("floor"));
	}

	@Test
	public void layersAreAddedAsTileOrObjectLayersUpToEightMovedAndRemovedDownToOne() throws Exception {
		DeviceHost d = MenusSupport.start(device.getRoot());
		MenusSupport.newMap(d);
		d.tap("8");
		d.screen();
		d.tap("Add");
		assertFalse(d.screen().contains("toast: \"Select a tile first.\"")); // the tap stays in the dialog, off the map
		com.badlogic.gdx.scenes.scene2d.ui.List<?> types = find(com.badlogic.gdx.scenes.scene2d.ui.List.class, null).get(0);
		MenusSupport.tap(d, types, 0.5f, 0.75f); // "Object layer"
		d.tap("OK");
		// The second entry of the type list makes an object layer, which gets the name "Object
		// layer".
		assertEquals(2, layers().layers.get(1).layerType); // an object layer
		assertEquals("Object layer", layers().layers.get(1).getName());
		// The layer must be the current one before it can be moved.
		DeviceJobs.tapActor(d, layerRow(1).get(0));
		d.tap("bmu"); // move up
		assertEquals("Object layer", layers().layers.get(0).getName());
		// The current index follows the moved layer.
		assertEquals(0, layers().currentIndex);
		d.tap("bmd"); // move down
		assertEquals("Object layer", layers().layers.get(1).getName());
		assertEquals(1, layers().currentIndex);
		// The two layers plus seven more adds make nine attempts, and only eight layers are kept.
		for (int i = 0; i < 7; i++) {
			d.tap("Add");
			d.tap("OK");
		}
		assertEquals(8, layers().layers.size); // the ninth is refused
		// Eight taps on Remove against eight layers leave one, since the last layer can't be
		// removed.
		for (int i = 0; i < 8; i++) d.tap("Remove");
		assertEquals(1, layers().layers.size); // the last layer stays
		d.tap("OK");
		d.tap("8"); // opens again
		assertEquals(1, dialogs());
	}

	@Test
	public void layersAreRefusedWhileVertexEditing() throws Exception {
		DeviceHost d = MenusSupport.start(device.getRoot());
		MenusSupport.newMap(d);
		d.screen();
		MapState.instance.editor.moveVertexBox.setChecked(true); // the "Move Vertex" box of the object tools
		d.frames(2);
		d.tap("8");
		// The vertex edit mode blocks the layers dialog with a toast, and no dialog opens.
		assertTrue(d.screen().contains("toast: \"Exit the vertex edit mode first.\""));
		assertEquals(0, dialogs());
	}

	@Test
	public void helpRowsOpenTheMainMenuTheTilesetMenuOrATutorialVideo() throws Exception {
		DeviceHost d = MenusSupport.start(device.getRoot());
		MenusSupport.newMap(d);
		d.tap("12");
		d.screen();
		d.tap("Show layers");
		// In help, the Show layers row opens its tutorial video through a VIEW intent.
		assertTrue(d.screen().contains("started: android.intent.action.VIEW data=https://videos.example/tutorial-02"));
		d.tap("Tileset menu");
		// The Tileset menu row opens the tileset menu itself.
		assertTrue(d.screen().contains("TextButton \"Add tileset\""));
		d.tap("Back");
		d.tap("Main menu");
		assertTrue(d.screen().contains("TextButton \"Support TMEditor\""));
		d.tap("Back");
		d.tap("Back"); // the help dialog
		assertEquals(0, dialogs());
		// Closing the help dialog ends help mode.
		assertFalse(AppSettings.instance.helpMode);
		ConnectivityManager cm = (ConnectivityManager) d.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The Robolectric shadow marks the default network as inactive.
		shadowOf(cm).setDefaultNetworkActive(false);
		d.tap("12");
		d.screen();
		d.tap("Show layers");
		String screen = d.screen();
		assertTrue(screen, screen.contains("toast: \"You are not online.\""));
		// While offline, the row shows a toast and launches no intent.
		assertFalse(screen, screen.contains("started:"));
	}

	@Test
	public void inHelpModeAButtonOpensItsVideoInsteadOfActing() throws Exception {
		DeviceHost d = MenusSupport.start(device.getRoot());
		MenusSupport.newMap(d);
		d.tap("12");
		d.tap("Main menu");
		d.tap("Tools");
		d.screen();
		d.tap("Mirror map");
		String screen = d.screen();
		// In help mode, tapping Mirror map starts its video and doesn't open the mirror dialog.
		assertTrue(screen, screen.contains("started: android.intent.action.VIEW data=https://videos.example/tutorial-25"));
		assertFalse(AppSettings.instance.mirrorDialogOpen);
		d.tap("Back"); // tools
		d.tap("Back"); // help: help mode ends
		d.tap("9");
		d.tap("Tools");
		d.tap("Mirror map");
		screen = d.screen();
		// Once help mode is over, the same taps open the mirror dialog and start no video.
		assertTrue(screen, screen.contains("TextButton \"Horizontally\""));
		assertFalse(screen, screen.contains("started:"));
	}

	@Test
	public void helpListsTheTutorialsAndLeavesHelpMode() throws Exception {
		DeviceHost d = MenusSupport.start(device.getRoot());
		d.tap("12");
		// Opening help turns help mode on.
		assertTrue(AppSettings.instance.helpMode);
		d.tap("Tutorials");
		String screen = d.screen();
		for (String t : new String[]{"create new map", "add tileset", "add layer", "edit tile layer", "edit object layer", "copy paste tiles"}) {
			assertTrue(screen, screen.contains("TextButton \"Tutorial " + t + "\""));
		}
		// Opening the tutorial list ends help mode, and the help rows are no longer on screen.
		assertFalse(AppSettings.instance.helpMode);
		assertFalse(screen, screen.contains("TextButton \"Main menu\""));
		d.tap("Cancel");
		assertFalse(d.screen().contains("Tutorial create new map"));
		// Cancel starts no lesson.
		assertFalse(AppSettings.instance.tutorialStarted);
		d.tap("12"); // opens again
		// Help opens again showing its rows.
		assertTrue(d.screen().contains("TextButton \"Main menu\""));
	}
}
