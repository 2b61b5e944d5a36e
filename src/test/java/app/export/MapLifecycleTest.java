/*
 * Robolectric tests drive the editor through a simulated device and check the whole map life
 * cycle. Each test writes files into a fresh temporary storage folder, starts the device with or
 * without stored prefs, then taps toolbar buttons, menus and dialogs. Results are checked against
 * the editor's state, as the text built by MapLifecycleSupport.map(), or against the TMX written
 * to disk. Saves and some loads finish on later frames, so tests poll with waitFor or waitUntil
 * before asserting. Several tests compare the state after an action with a snapshot taken before
 * it, to prove nothing changed.
 */
package app.export;

import static app.DeviceJobs.mapMenu;
import static app.DeviceJobs.waitUntil;
import static app.export.MapLifecycleSupport.*;
import static org.junit.Assert.*;

import android.net.Uri;
import app.DeviceJobs;
import app.bytes.AppSettings;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import device.DeviceHost;
import device.DeviceStorage;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The map's life cycle from the program's start: new map, save as TMX, autosave, open, reopen at start, resize, map properties. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.GraphicsShadow.class, DeviceHost.StageShadow.class, DeviceStorage.QueryShadow.class})
public class MapLifecycleTest {
	// Its root is the device folder handed to device() and project(), so files written by one test
	// never reach another.
	@Rule
	public TemporaryFolder device = new TemporaryFolder();

	/** The editor holds the project of {@link MapLifecycleSupport#MAP_TMX}: its size, properties, tileset, cells and objects. */
	static void assertProjectLoaded(String map) {
		// Tile props are keyed by the tile id from the file's tile element, and the escaped "rock
		// &amp; roll" must come back unescaped.
		assertTrue(map, map.startsWith("map 20x12 tiles 32x32 props {author=me}\ntileset tiles firstgid 1 tiles 2 tile props {1={solid=true, kind=rock & roll}}\n"));
		// csv() ends every row but the last with ",\n" while gids() adds no trailing comma, so the
		// replace makes both forms equal. The int property 3 shows as 3.0 because props() turns
		// numbers into floats.
		assertTrue(map, map.contains("layer Ground opacity 0.5 props {speed=3.0}\n" + csv().replace(",\n", "\n")));
		// The y is flipped to count upwards: the map is 12 * 32 = 384 px high, so 384 - 64 - 32 =
		// 288. In the editor x is 74 more than in the file (32 becomes 106).
		assertTrue(map, map.contains("RectangleObject {height=32.0, id=1.0, name=box & co, rotation=0.0, type=crate, width=64.0, x=106.0, y=288.0} custom {weight=\"heavy\" <1t>}"));
		// Every object line reads "<class name> {", so splitting on that pattern gives one piece
		// more than there are objects. Four are expected: rectangle, point, ellipse and polygon.
		assertEquals(map, 4, map.split("Object2? \\{").length - 1);
	}

	@Test
	public void newMapDialogCreatesTheProjectFolderAndTmxAndSavesItAtOnce() throws Exception {
		DeviceHost d = device(device.getRoot());
		mapMenu(d, "New map");
		typeInto(d, 0, "Forest");
		typeInto(d, 1, "20");
		typeInto(d, 2, "12");
		typeInto(d, 3, "16");
		typeInto(d, 4, "24");
		choose(d, "XML", 1); // CSV
		choose(d, "Orthogonal", 1); // Isometric
		d.tap("Apply");
		String shown = waitFor(d, "toast: ");
		// No project was written beforehand, so the only folder must be the one the dialog
		// created.
		File[] folders = new File(d.storage, "Documents/TMEditor").listFiles();
		assertEquals(1, folders.length);
		assertTrue(folders[0].getName(), folders[0].getName().matches("Forest_\\d{14}"));
		assertTrue(shown, shown.contains("toast: \"The project is saved. Documents/TMEditor/" + folders[0].getName() + "/Forest.tmx\""));
		String tmx = read(new File(folders[0], "Forest.tmx"));
		assertTrue(tmx, tmx.contains("<map version=\"1.0\" orientation=\"isometric\" renderorder=\"right-down\" width=\"20\" height=\"12\" tilewidth=\"16\" tileheight=\"24\""));
		// A 20x12 layer has 240 cells, hence one "0" followed by 239 ",0".
		assertTrue(tmx, tmx.contains("<layer id=\"1\" name=\"Tile layer\" width=\"20\" height=\"12\" opacity=\"1.0\">\n<data encoding=\"csv\">\n0" + ",0".repeat(239) + "\n</data>"));
		// The prefs chain together: plp is prd plus the encoded project folder, and pf is plp plus
		// the encoded file name.
		assertEquals("Forest.tmx", pref("lp"));
		assertEquals(pref("prd") + Uri.encode("/" + folders[0].getName()), pref("plp"));
		assertEquals(pref("plp") + Uri.encode("/Forest.tmx"), pref("pf"));
		assertTrue(AppSettings.instance.mapLoaded);
	}

	@Test
	public void newMapSmallerThan15x10IsRefusedAndTheOpenMapStays() throws Exception {
		project(device.getRoot());
		DeviceHost d = device(device.getRoot());
		open(d, "Documents/TMEditor/Proj/map.tmx");
		String before = map();
		mapMenu(d, "New map");
		d.tap("15");
		d.type("14");
		d.tap("Apply");
		assertTrue(d.screen().contains("toast: \"The map width must be at least 15.\""));
		mapMenu(d, "New map");
		d.tap("10");
		d.type("9");
		d.tap("Apply");
		assertTrue(d.screen().contains("toast: \"The map height must be at least 10.\""));
		// project() wrote only Proj, so a count of 1 means neither refused dialog made a folder.
		assertEquals(1, new File(d.storage, "Documents/TMEditor").list().length); // no new project folder
		assertEquals(before, map());
		assertTrue(AppSettings.instance.mapLoaded); // the open map can still be saved, resized, exported
	}

	@Test
	public void openedProjectSavedInEachTileDataFormatOpensAgainAsTheSameMap() throws Exception {
		File file = project(device.getRoot());
		DeviceHost d = device(device.getRoot());
		open(d, "Documents/TMEditor/Proj/map.tmx");
		String loaded = map();
		assertProjectLoaded(loaded);
		assertEquals("map.tmx", pref("lp"));
		// Indexed by the same format numbers saveAs takes, 0 to 4.
		String[] data = {"<data>", "<data encoding=\"csv\">", "<data encoding=\"base64\">",
				"<data encoding=\"base64\" compression=\"gzip\">", "<data encoding=\"base64\" compression=\"zlib\">"};
		for (int format = 0; format < 5; format++) {
			String shown = saveAs(d, format, "Documents/TMEditor/Proj/"); // the provider names it "map.tmx (1)": the app replaces map.tmx
			assertTrue(shown, shown.contains("toast: \"The project is saved. \""));
			// The TreeSet sorts the names. No "map.tmx (1)" may remain beside the replaced file.
			assertEquals("[map.tmx, map.tmx~, tiles.png]", java.util.Arrays.toString(new java.util.TreeSet<>(java.util.Arrays.asList(file.getParentFile().list())).toArray()));
			String saved = read(file);
			assertTrue(saved, saved.contains(data[format]) && saved.contains("nextobjectid=\"5\""));
			// fileGids decodes every format back to csv()'s layout, so any loss in the encoding
			// shows up here.
			assertEquals(saved, csv(), fileGids(saved)); // as Tiled reads it
			open(d, "Documents/TMEditor/Proj/map.tmx");
			// Reopening after each save must give exactly the first load's state.
			assertEquals(loaded, map());
		}
	}

	@Test
	public void aMapCutOffInsideAnObjectAnObjectGroupOrATilesetIsRefusedAndTheNextOpenIsWhole() throws Exception {
		File file = project(device.getRoot());
		DeviceHost d = device(device.getRoot());
		open(d, "Documents/TMEditor/Proj/map.tmx");
		String loaded = map();
		for (String cut : new String[]{"<property name=\"weight\"", "<object id=\"2\"", "<image ", "<property name=\"solid\""}) {
			// Each cut keeps 10 characters from the start of its marker, so the file stops inside
			// an element. "<property " is exactly 10 characters, while "<image " leaves the cut at
			// "<image sou".
			Files.writeString(new File(file.getParentFile(), "cut.tmx").toPath(), MAP_TMX.substring(0, MAP_TMX.indexOf(cut) + 10));
			// A load that loops on the cut file is stopped after 20 s and fails the test instead
			// of hanging it.
			openWithin20s(d, "Documents/TMEditor/Proj/cut.tmx");
		}
		open(d, "Documents/TMEditor/Proj/map.tmx");
		// Reopening the whole map after the four cut ones must match the first load.
		assertEquals(loaded, map()); // no layer of a cut map is left over
	}

	@Test
	public void aTiledMapWithAFlippedTileAndAnObjectAboveTheTopOpensWithTheOtherCellsInPlace() throws Exception {
		File file = project(device.getRoot());
		DeviceHost d = device(device.getRoot());
		// 2147483649 is gid 1 with bit 31 set. replaceFirst hits the first "1,0,", the top row's
		// columns 0 and 1, so column 1 gets the flagged value.
		String flipped = csv().replaceFirst("1,0,", "1,2147483649,"); // tile 1 flipped horizontally at column 1 of the top row
		String tmx = MAP_TMX.replace(csv(), flipped).replace(" </objectgroup>", "  <object id=\"5\" name=\"up\" x=\"64\" y=\"-16\" width=\"32\" height=\"32\"/>\n </objectgroup>");
		// 240 cells of 4 bytes. parseUnsignedInt is needed because 2147483649 is larger than
		// Integer.MAX_VALUE.
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(240 * 4).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		for (String g : flipped.split("[,\\s]+")) b.putInt(Integer.parseUnsignedInt(g));
		String base64 = tmx.replace("<data encoding=\"csv\">\n" + flipped, "<data encoding=\"base64\">\n" + java.util.Base64.getEncoder().encodeToString(b.array()) + "\n");
		// The CSV and the Base64 version of the same map must load alike.
		for (String t : new String[]{tmx, base64}) {
			Files.writeString(file.toPath(), t);
			open(d, "Documents/TMEditor/Proj/map.tmx");
			String map = map();
			assertTrue(map, map.contains("layer Ground opacity 0.5 props {speed=3.0}\n" + csv().replace(",\n", "\n"))); // the flipped tile is left out
			// Object 5 lies partly above the map: 384 - (-16) - 32 = 368, and x 64 shows as 138.
			assertTrue(map, map.contains("RectangleObject {height=32.0, id=5.0, name=up, rotation=0.0, width=32.0, x=138.0, y=368.0} custom {}"));
		}
	}

	@Test
	public void aMissingExternalTilesetIsReportedRightAfterTheFolderIsCreated() throws Exception {
		// No prefs are stored, so the OK and pick below go through the first-run choice of the
		// working folder.
		DeviceHost d = DeviceJobs.start(device.getRoot()); // a first run: TMEditor makes its folder and looks tilesets up among its assets until the next start
		d.tap("OK");
		d.pick("/Documents");
		File file = project(device.getRoot());
		// With (?s) the greedy pattern spans from the first tileset tag to the last closing one,
		// replacing the embedded tileset with a reference to a tiles.tsx that does not exist.
		Files.writeString(file.toPath(), MAP_TMX.replaceFirst("(?s) <tileset .*</tileset>\n", " <tileset firstgid=\"1\" source=\"tiles.tsx\"/>\n"));
		open(d, "Documents/TMEditor/Proj/map.tmx");
		String shown = waitFor(d, "android dialog: ");
		assertTrue(shown, shown.contains("tiles.tsx") && shown.contains("not found."));
		String map = map();
		assertTrue(map, map.startsWith("map 20x12 tiles 32x32 props {author=me}\n") && map.contains("layer Ground") && !map.contains("tileset ")); // it opens without the tileset
	}

	@Test
	public void aTilesetMadeExternalIsSavedBesideTheMapAsWellFormedTsx() throws Exception {
		File file = project(device.getRoot());
		DeviceHost d = device(device.getRoot());
		open(d, "Documents/TMEditor/Proj/map.tmx");
		d.tap("6");
		d.tap("Tile setting");
		d.tap("Animation");
		d.tap("7");
		float[] t = DeviceJobs.paletteTileOnScreen(0, 0);
		d.tap(t[0], t[1]); // a new animation of tile 1
		d.frames(10);
		d.tap("Remove"); // its only frame
		d.tap("Back");
		d.tap("Back");
		d.tap("6");
		d.tap("Properties");
		d.tap("Use TSX file");
		d.tap("Apply");
		d.screen(); // the toasts so far
		String shown = saveAs(d, 1, "Documents/TMEditor/Proj/");
		assertTrue(shown, shown.contains("toast: \"The project is saved. \""));
		File tsx = new File(file.getParentFile(), "tiles.tsx");
		javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(tsx); // well-formed XML
		// The ampersand must be written escaped, or the file would not parse above.
		assertTrue(read(tsx), read(tsx).contains("<property name=\"kind\" value=\"rock &amp; roll\"/>"));
	}

	@Test
	public void savingOrOpeningOutsideTheTmeditorFolderIsRefused() throws Exception {
		project(device.getRoot());
		DeviceHost d = device(device.getRoot());
		open(d, "Documents/TMEditor/Proj/map.tmx");
		String before = map();
		// "/" is the storage root, outside Documents/TMEditor.
		String shown = saveAs(d, 0, "/");
		assertTrue(shown, shown.contains("Error saving file."));
		assertFalse(new File(d.storage, "map.tmx").exists());
		d.back();
		// The width of 30 would show in map() if this file were loaded.
		Files.writeString(new File(d.storage, "other.tmx").toPath(), MAP_TMX.replace("width=\"20\"", "width=\"30\""));
		open(d, "other.tmx");
		assertTrue(d.screen().contains("TMEditor cannot load the project."));
		assertEquals(before, map());
		// The last-project pref still names the map opened before the refused actions.
		assertEquals("map.tmx", pref("lp"));
	}

	@Test
	public void lastProjectIsReopenedAtStart() throws Exception {
		project(device.getRoot());
		// Each pref is "key=type:value", b for boolean and s for string. The paths are URI-encoded
		// with %2F, and PRD is the encoded TMEditor folder.
		DeviceHost d = device(device.getRoot(), "dpc=b:true", "prd=s:" + PRD, "plp=s:" + PRD + "%2FProj",
				"pf=s:" + PRD + "%2FProj%2Fmap.tmx", "lp=s:map.tmx");
		assertTrue(d.screen().contains("toast: \"Loading project...\nDocuments/TMEditor/Proj/map.tmx\""));
		waitUntil(d, () -> MapState.instance.layerGroup.layers.size > 0); // the load runs on the GL thread, in one frame
		assertProjectLoaded(map());
	}

	@Test
	public void aMissingLastProjectIsReportedAtStart() throws Exception {
		project(device.getRoot());
		DeviceHost d = device(device.getRoot(), "dpc=b:true", "prd=s:" + PRD, "plp=s:" + PRD + "%2FProj",
				"pf=s:" + PRD + "%2FProj%2Fgone.tmx", "lp=s:gone.tmx");
		String screen = d.screen();
		assertTrue(screen, screen.contains("android dialog: \"Cannot load project.\n\" \"Documents/TMEditor/Proj/gone.tmx\""));
		d.frames(10);
		assertNull(MapState.instance.mapProperties.get("mapWidth")); // no map is loaded
	}

	@Test
	public void autosaveWritesTheMapToTheStoredProjectFile() throws Exception {
		File file = project(device.getRoot());
		DeviceHost d = device(device.getRoot(), "dpc=b:true", "prd=s:" + PRD, "plp=s:" + PRD + "%2FProj",
				"pf=s:" + PRD + "%2FProj%2Fmap.tmx", "lp=s:map.tmx");
		waitUntil(d, () -> MapState.instance.layerGroup.layers.size > 0); // the load runs on the GL thread, in one frame
		ObjectTileLayer ground = MapState.instance.layerGroup.getLayer(1);
		ground.setCell(5, 11, ground.getCell(0, 11)); // tile 1 at column 5 of the top row
		d.frames(5);
		d.screen();
		assertEquals(MAP_TMX, read(file)); // not yet: the timer runs every 2 minutes
		// Moving the last autosave time back by 120 000 ms, two minutes, makes the timer due on
		// the next frames.
		MapState.instance.host.lastTime -= 120_000;
		String shown = waitFor(d, "toast: ");
		assertTrue(shown, shown.contains("toast: \"The project is saved. Documents/TMEditor/Proj/map.tmx\""));
		String saved = read(file);
		// The top row now holds tile 1 at columns 0 and 5 and tile 2 at column 19.
		assertTrue(saved, saved.contains("<data encoding=\"csv\">\n1,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,2,0,")); // the format it was read in
	}

	@Test
	public void resizeKeepsTheCellsAndObjectsInsideTheNewSize() throws Exception {
		project(device.getRoot());
		DeviceHost d = device(device.getRoot());
		open(d, "Documents/TMEditor/Proj/map.tmx");
		mapMenu(d, "Resize");
		// The two "\b" delete the shown "20" before "14" is typed.
		typeInto(d, 0, "\b\b14");
		d.tap("Apply");
		assertTrue(d.screen().contains("toast: \"The map width must be at least 15.\nThe map height must be at least 10.\""));
		// The refused resize leaves the width unchanged.
		assertEquals(20, MapState.instance.mapProperties.get("mapWidth"));
		typeInto(d, 0, "\b\b16");
		typeInto(d, 1, "\b\b10");
		// The height goes from 12 to 10 and the width from 20 to 16, which sets the expectations
		// below.
		d.tap("Apply");
		String map = map();
		assertTrue(map, map.startsWith("map 16x10 tiles 32x32 props {author=me}\n"));
		// the top two rows and the right four columns are cut: tile 1 of row 5 is kept (now row 3)
		assertTrue(map, map.endsWith("layer Ground opacity 1.0 props {speed=3.0}\n" + "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0\n".repeat(3)
				+ "0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0\n" + "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0\n".repeat(6)));
		// the point (y 334 > 320) and the polygon (x 674 > 74 + 512) are dropped
		assertTrue(map, map.contains("objectgroup Things opacity 1.0 props {}\n  RectangleObject {height=32.0, id=1.0,"));
		// Only the rectangle and the ellipse remain of the four objects.
		assertEquals(map, 2, map.split("Object2? \\{").length - 1);
		assertTrue(map, map.contains("  EllipseObject {height=20.0, id=3.0,"));
	}

	@Test
	public void mapCustomPropertiesAreAddedEditedRemovedAndSavedInTheMap() throws Exception {
		File file = project(device.getRoot());
		DeviceHost d = device(device.getRoot());
		open(d, "Documents/TMEditor/Proj/map.tmx");
		mapMenu(d, "Custom properties");
		// Tapping the shown value "me" opens the editor for author's value.
		d.tap("me"); // edit the value of "author"
		tapDialogField(d);
		d.type("you");
		d.tap("OK");
		// Add makes a row named "Name1" with value "0", which the next taps rename to level and
		// set to forest.
		d.tap("Add");
		d.tap("Name1");
		tapDialogField(d);
		d.type("level");
		d.tap("OK");
		d.tap("0");
		tapDialogField(d);
		d.type("forest");
		d.tap("OK");
		d.tap("OK");
		// customProperties.b holds the map's custom properties in order.
		assertEquals("{author=you, level=forest}", MapState.instance.customProperties.b.toString());
		mapMenu(d, "Custom properties");
		d.tap("Remove"); // the checked row: the first, "author"
		d.tap("OK");
		assertEquals("{level=forest}", MapState.instance.customProperties.b.toString());
		String shown = saveAs(d, 1, "Documents/TMEditor/Proj/");
		assertTrue(shown, shown.contains("toast: \"The project is saved. \""));
		// Only "level" may stand between the map element and the first tileset after the save.
		assertTrue(read(file).contains("<map version=\"1.0\" orientation=\"orthogonal\" renderorder=\"right-down\" width=\"20\" height=\"12\" tilewidth=\"32\" tileheight=\"32\" nextlayerid=\"3\" nextobjectid=\"5\">\n"
				+ "<properties>\n<property name=\"level\" value=\"forest\"/>\n</properties>\n<tileset "));
	}
}
