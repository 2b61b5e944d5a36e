/*
 * Drives the Map menu's exports, the TSX import and export of the tileset menu, and the tile
 * replacement on the Robolectric device, then checks the written files byte by byte or as text,
 * along with the toasts and dialogs in the screen dump. Each test writes a project map through
 * ExportSupport.device into a new temporary folder and opens it with open. It then starts a job
 * with exportAs or menu taps. Files and messages show up only after more frames, so the tests poll
 * with waitUntil or awaitScreen instead of asserting right away. Some tests end by closing dialogs
 * or hiding the palette, because the app's settings outlive the activity.
 */
package app.export;

import static app.DeviceJobs.ROOT;
import static app.DeviceJobs.waitUntil;
import static app.export.ExportSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.DeviceJobs;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.editor.TilesetCache;
import com.badlogic.gdx.utils.ArrayMap;
import device.DeviceHost;
import device.DeviceStorage;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The exports of the Map menu and the tileset files jobs, run from the program's start on the device. */
@SuppressWarnings({"rawtypes", "unchecked"})
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.GraphicsShadow.class, DeviceHost.StageShadow.class, DeviceStorage.QueryShadow.class})
public class ExportJobsTest {
	// A new storage root for each test, so exports and imported tilesets never carry over.
	@Rule
	public TemporaryFolder device = new TemporaryFolder();

	@Test
	public void pngExportDrawsTheTileLayersIntoMapPngOfTheProjectFolder() throws Exception {
		File proj = ExportSupport.device(device.getRoot(), map(RI_MAP_PROPS, RI_LAYER_PROPS, SQUARE, false, true));
		File png = new File(proj, "Map.png");
		Files.writeString(png.toPath(), "an older export"); // is replaced, not kept beside a new "Map (1).png"
		DeviceHost d = open(device.getRoot());
		exportAs(d, "PNG file");
		// The placeholder text is 15 bytes, so a file larger than 100 bytes can only be the new
		// PNG.
		waitUntil(d, () -> png.length() > 100);
		String screen = awaitScreen(d, "toast: \"Exported.:");
		assertTrue(screen, screen.contains("toast: \"Exported.:\n" + ROOT + "%2FTMEditor%2Fproj%2FMap.png"));
		BufferedImage img = ImageIO.read(png);
		// 15 x 10 tiles of 16 px give 240 x 160.
		assertEquals(240, img.getWidth());
		assertEquals(160, img.getHeight());
		// Each sample is the centre of a cell. (8, 8) is column 0, row 0 and (232, 152) is column
		// 14, row 9 (14 x 16 + 8 and 9 x 16 + 8).
		assertEquals(COLOURS[0], img.getRGB(8, 8));      // gid 1, top left
		assertEquals(COLOURS[1], img.getRGB(24, 8));     // gid 2
		assertEquals(COLOURS[4], img.getRGB(8, 152));    // gid 5, bottom left
		assertEquals(COLOURS[7], img.getRGB(232, 152));  // gid 8, bottom right
		assertEquals(COLOURS[2], img.getRGB(40, 8));     // gid 11 = tile 2 of the second tileset
		assertEquals(0, img.getRGB(56, 8) >>> 24);       // empty cell: transparent
		// The sorted listing shows the old Map.png was overwritten rather than joined by a
		// numbered copy.
		assertEquals(Arrays.asList("Map.png", "map.tmx", "tiles.png"), sorted(proj.list()));
	}

	@Test
	public void binExportWritesTheReplicaIslandLevelToThePickedDocument() throws Exception {
		// a text property beside the Replica Island ones is passed over
		File proj = ExportSupport.device(device.getRoot(), map(RI_MAP_PROPS, RI_LAYER_PROPS + "<property name=\"note\" value=\"stone\"/>", SQUARE, false, true));
		DeviceHost d = open(device.getRoot());
		exportAs(d, "Replica Island level (.bin)");
		String screen = awaitScreen(d, "picker open");
		assertTrue(screen, screen.contains("CREATE_DOCUMENT type=bin/plain title=map.bin"));
		d.pick("Documents/TMEditor/proj");
		File bin = new File(proj, "map.bin");
		// the object layer has no Replica Island properties: the user is told, and its record is written with 0xFF
		screen = awaitScreen(d, "Exported.");
		assertTrue(screen, screen.contains("Add the property \"type\" to layer collision"));
		byte[] b = Files.readAllBytes(bin.toPath());
		// 3 header bytes plus two layer records. Each record has a 15-byte head (1 + 1 + 4 + 1 + 4
		// + 4, as listed below) and 15 x 10 = 150 cells, one byte each.
		assertEquals(3 + 2 * (15 + 150), b.length);
		assertArrayEquals(new byte[]{0x60, 2, 1}, Arrays.copyOf(b, 3));
		ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		// the last layer (ground, the bottom one) first: type, tile_index, scroll_speed, 0x2A, width, height, cells
		assertEquals(2, b[3]);
		assertEquals(3, b[4]);
		assertEquals(0.5f, bb.getFloat(5), 0f);
		assertEquals(0x2A, b[9]);
		assertEquals(15, bb.getInt(10));
		assertEquals(10, bb.getInt(14));
		// Cells begin at 3 + 15 = 18 and run row by row from the top.
		assertEquals(0, b[18]);               // gid 1 → tile 0 of its tileset
		assertEquals(1, b[19]);               // gid 2
		assertEquals(2, b[20]);               // gid 11 → tile 2 of the second tileset (firstgid 9)
		assertEquals((byte) 0xFF, b[21]);     // empty
		// Row 9, column 0 is cell 9 x 15 + 0 = 135. Row 9, column 14 is 149, the bottom right.
		assertEquals(4, b[18 + 135]);         // gid 5 at row 9, col 0
		assertEquals(7, b[18 + 149]);         // gid 8
		// then the object layer: no cells
		assertEquals(0x2A, b[168 + 6]);
		for (int i = 168 + 15; i < b.length; i++) assertEquals((byte) 0xFF, b[i]);
		// the second tileset removed: its cell keeps no tile and is written empty
		d.tap("6");
		tapListItem(d, 1);
		d.tap("Remove");
		d.tap("Back");
		// The old file is deleted first so the length wait only passes once the new export is
		// written.
		bin.delete();
		exportAs(d, "Replica Island level (.bin)");
		awaitScreen(d, "picker open");
		d.pick("Documents/TMEditor/proj");
		waitUntil(d, () -> bin.length() == b.length);
		byte[] again = Files.readAllBytes(bin.toPath());
		// gid 2 of the first tileset is still 1, and the cell that held the removed tileset's tile
		// is now 0xFF.
		assertEquals(1, again[19]);
		assertEquals((byte) 0xFF, again[20]);
	}

	@Test
	public void binExportIsRefusedWithoutANumberAsBackgroundIndexMapProperty() throws Exception {
		File proj = ExportSupport.device(device.getRoot(), map("", RI_LAYER_PROPS, SQUARE));
		Files.writeString(new File(proj, "word.tmx").toPath(), map("<property name=\"background_index\" value=\"one\"/>", RI_LAYER_PROPS, SQUARE));
		DeviceHost d = open(device.getRoot());
		// The first pass runs on the opened map, which has no map properties. The second runs
		// after opening word.tmx, whose background_index is a word. Both have to stop before any
		// document is created.
		for (String next : new String[]{"Documents/TMEditor/proj/word.tmx", null}) {
			d.screen();
			exportAs(d, "Replica Island level (.bin)");
			String screen = awaitScreen(d, "Define the range as a number.");
			d.frames(10);
			// More frames are run and the screen is added to the awaited text, so both checks see
			// everything shown in this pass.
			screen += d.screen();
			assertTrue(screen, screen.contains("Define the range as a number."));
			assertFalse(screen, screen.contains("CREATE_DOCUMENT"));
			if (next != null) DeviceJobs.openMap(d, next);
			d.frames(5);
		}
	}

	@Test
	public void collisionExportWritesTheCurrentObjectLayersPolygonsAsTxtAndBin() throws Exception {
		File proj = ExportSupport.device(device.getRoot(), map(RI_MAP_PROPS, RI_LAYER_PROPS, SQUARE));
		Files.writeString(new File(proj, "collision.txt").toPath(), "an older export");
		DeviceHost d = open(device.getRoot());
		assertEquals(2, DeviceJobs.currentLayer().layerType);
		exportAs(d, "Replica Island collision (.bin)");
		File bin = new File(proj, "collision.bin");
		// 4 header bytes plus 4 edges x 6 floats x 4 bytes = 100.
		waitUntil(d, () -> bin.length() == 100);
		String screen = awaitScreen(d, "The current layer is exported.");
		assertTrue(screen, screen.contains("The current layer is exported.\nDocuments/TMEditor/proj/collision.bin"));
		// one polygon = one tile at cell 9*15+0; its 4 edges in tile px, y up, with outward unit normals
		assertEquals("135:0,16:16,16:0,1\r135:16,16:16,0:1,0\r135:16,0:0,0:0,-1\r135:0,0:0,16:-1,0\r",
				Files.readString(new File(proj, "collision.txt").toPath(), StandardCharsets.UTF_8));
		assertFalse(new File(proj, "collision (1).txt").exists());
		ByteBuffer bb = ByteBuffer.wrap(Files.readAllBytes(bin.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(0x34, bb.get(0));
		assertEquals(1, bb.get(1));
		assertEquals((byte) 135, bb.get(2));
		assertEquals(4, bb.get(3));
		float[] first = new float[6];
		// The first edge, read as six floats after the 4 header bytes, matches the first line of
		// the text file: start, end and normal.
		for (int i = 0; i < 6; i++) first[i] = bb.getFloat(4 + 4 * i);
		assertArrayEquals(new float[]{0, 16, 16, 16, 0, 1}, first, 0f);
		d.tap("Back"); // this export leaves the Export as dialog open
	}

	@Test
	public void collisionExportTakesTheFirstOfEqualColumnsAndRefusesACellBeyondOneByte() throws Exception {
		// 20x15 tiles: a polygon three tiles wide on the top-left cell, the square on the bottom-left cell 14*20 = 280
		String wide = "  <object id=\"2\" x=\"0\" y=\"0\">\n   <polygon points=\"0,0 48,0 48,16 0,16\"/>\n  </object>\n";
		// Moving the square's y from 144 to 224 (14 x 16) puts it on the bottom row of the 20 x 15
		// map. Its cell 14 x 20 = 280 doesn't fit in one byte, while the 48 px polygon is written
		// under cell 0.
		File proj = ExportSupport.device(device.getRoot(), map(RI_MAP_PROPS, RI_LAYER_PROPS, wide + SQUARE.replace("144", "224"))
				.replace("width=\"15\" height=\"10\"", "width=\"20\" height=\"15\""));
		DeviceHost d = open(device.getRoot());
		exportAs(d, "Replica Island collision (.bin)");
		String screen = awaitScreen(d, "The file was not saved.");
		// The .bin is refused, but the text file is still written, with both the cell 0 and the
		// cell 280 entries.
		assertTrue(screen, screen.contains("The file was not saved.") && !screen.contains("The current layer is exported."));
		String txt = Files.readString(new File(proj, "collision.txt").toPath(), StandardCharsets.UTF_8);
		assertTrue(txt, txt.startsWith("0:") && txt.contains("\r280:0,16:16,16:0,1\r"));
		d.tap("Back");
	}

	@Test
	public void collisionExportRefusesAnObjectLayerWithoutPolygons() throws Exception {
		File proj = ExportSupport.device(device.getRoot(), map(RI_MAP_PROPS, RI_LAYER_PROPS,
				"  <object id=\"1\" x=\"0\" y=\"0\" width=\"16\" height=\"16\"/>\n"));
		DeviceHost d = open(device.getRoot());
		exportAs(d, "Replica Island collision (.bin)");
		String screen = awaitScreen(d, "The layer contains no polygons.");
		assertTrue(screen, screen.contains("The layer contains no polygons."));
		assertFalse(new File(proj, "collision.bin").exists());
		assertFalse(new File(proj, "collision.txt").exists());
		d.tap("Back");
	}

	@Test
	public void collisionExportRefusesATileLayer() throws Exception {
		File proj = ExportSupport.device(device.getRoot(), map(RI_MAP_PROPS, RI_LAYER_PROPS, SQUARE, true, false));
		DeviceHost d = open(device.getRoot());
		exportAs(d, "Replica Island collision (.bin)");
		String screen = awaitScreen(d, "android dialog");
		assertTrue(screen, screen.contains("android dialog: \"The layer is not an object layer.\" \"The layer contains polygons.\""));
		assertFalse(new File(proj, "collision.bin").exists());
		// "OK" closes the platform dialog, and "Back" closes the Export as dialog under it.
		d.tap("OK");
		d.tap("Back");
	}

	@Test
	public void importTsxAddsTheTilesetWithItsImagePropertiesAndNextFirstGid() throws Exception {
		ExportSupport.device(device.getRoot(), map(RI_MAP_PROPS, RI_LAYER_PROPS, SQUARE));
		DeviceHost d = open(device.getRoot());
		d.tap("6");
		d.tap("Import TSX");
		assertTrue(awaitScreen(d, "picker open").contains("OPEN_DOCUMENT"));
		d.pick("Documents/TMEditor/sets/rocks.tsx");
		TilesetCache t = MapState.instance.tilesets;
		waitUntil(d, () -> t.regions.containsKey("rocks"));
		assertEquals(Arrays.asList("tiles", "rocks"), Arrays.asList(t.getNames()));
		// The imported tileset is numbered after the 8 ids of the map's tiles tileset.
		assertEquals(9, t.getFirstId("rocks"));
		assertEquals("hard", ((ArrayMap) t.properties.get("rocks")).get("kind"));
		assertEquals(1, ((ArrayMap) ((ArrayMap) t.tileProperties.get("rocks")).get(2)).get("solid"));
		assertEquals(64, t.getTextureWidth("rocks"));
		// x = 40 is in the third 16 px tile, index 2. Pixmap returns RGBA, so blue reads
		// 0x0000FFFF.
		assertEquals(0x0000FFFF, ((com.badlogic.gdx.graphics.Pixmap) t.pixmaps.get("rocks")).getPixel(40, 8)); // tile 2 is blue
		assertTrue(t.isExternalTsx("rocks")); // an external TSX tileset
		// The stored value is the document URI, with the path slashes encoded as %2F.
		assertEquals(ROOT + "%2FTMEditor%2Fsets%2Frocks.tsx", t.tsxUris.get("rocks"));
		d.tap("6");
		String screen = d.screen();
		assertTrue(screen, screen.contains("List \"tiles, rocks | selected: rocks\""));
		d.tap("Back"); // AppSettings outlives the activity: leave no dialog flag set for the next start
	}

	@Test
	public void importTsxOfABrokenFileTellsTheUser() throws Exception {
		File proj = ExportSupport.device(device.getRoot(), map(RI_MAP_PROPS, RI_LAYER_PROPS, SQUARE));
		// A tileset element that has only a tile width.
		Files.writeString(new File(proj, "broken.tsx").toPath(), "<tileset tilewidth=\"16\"></tileset>");
		DeviceHost d = open(device.getRoot());
		d.tap("6");
		d.tap("Import TSX");
		awaitScreen(d, "picker open");
		d.pick("Documents/TMEditor/proj/broken.tsx");
		String screen = awaitScreen(d, "The TSX file could not be imported.");
		assertTrue(screen, screen.contains("The TSX file could not be imported."));
		assertEquals(Arrays.asList("tiles"), Arrays.asList(MapState.instance.tilesets.getNames()));
		assertFalse(MapState.instance.tilesets.tsxUris.containsKey(null)); // the failed import is kept under no name
	}

	@Test
	public void importFolderAddsEveryTsxOfThePickedFolder() throws Exception {
		ExportSupport.device(device.getRoot(), map(RI_MAP_PROPS, RI_LAYER_PROPS, SQUARE));
		DeviceHost d = open(device.getRoot());
		d.tap("6");
		d.tap("Import folder");
		assertTrue(awaitScreen(d, "picker open").contains("OPEN_DOCUMENT_TREE (request 5)"));
		d.pick("Documents/TMEditor/sets");
		TilesetCache t = MapState.instance.tilesets;
		// The imports finish after the pick, across frames, so the test waits for the third name.
		waitUntil(d, () -> t.getNames().length == 3);
		d.frames(10);
		java.util.List<String> names = Arrays.asList(t.getNames());
		assertEquals(3, names.size()); // notes.txt is not a tileset
		assertTrue(names.toString(), names.containsAll(Arrays.asList("tiles", "rocks", "grass")));
		assertEquals("soft", ((ArrayMap) t.properties.get("grass")).get("kind"));
		// The first ids go up by 8 in the list's order, whatever order the names come in.
		assertEquals(Arrays.asList(1, 9, 17), Arrays.asList(t.getFirstId(names.get(0)), t.getFirstId(names.get(1)), t.getFirstId(names.get(2))));
	}

	@Test
	public void exportTsxWritesThePickedTilesetToTheCreatedDocument() throws Exception {
		File proj = ExportSupport.device(device.getRoot(), map(RI_MAP_PROPS, RI_LAYER_PROPS, SQUARE));
		DeviceHost d = open(device.getRoot());
		d.tap("6");
		d.tap("Import TSX");
		awaitScreen(d, "picker open");
		d.pick("Documents/TMEditor/sets/rocks.tsx");
		waitUntil(d, () -> MapState.instance.tilesets.regions.containsKey("rocks"));
		d.tap("6");
		d.tap("Export TSX file");
		// Row 1 of the list is rocks, after tiles.
		tapListItem(d, 1);
		d.tap("Export");
		assertTrue(awaitScreen(d, "picker open").contains("CREATE_DOCUMENT type=tsx/plain title=file.tsx"));
		d.pick("Documents/TMEditor/proj");
		File tsx = new File(proj, "file.tsx");
		waitUntil(d, () -> tsx.length() > 0);
		d.frames(3);
		String xml = Files.readString(tsx.toPath(), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<tileset firstgid=\"9\" name=\"rocks\" columns=\"4\" tilecount=\"8\" spacing=\"0\" margin=\"0\" tilewidth=\"16\" tileheight=\"16\">"));
		assertTrue(xml, xml.contains("<property name=\"kind\" value=\"hard\"/>"));
		assertTrue(xml, xml.contains("<image  source=\"rocks.png\" width=\"64\" height=\"32\"/>"));
		assertTrue(xml, xml.contains("<tile id=\"2\">\n<properties>\n<property name=\"solid\" value=\"1\"/>\n</properties>\n</tile>"));
	}

	@Test
	public void replaceTileSwapsThePickedTilesInTheCurrentLayerInOneUndoStep() throws Exception {
		ExportSupport.device(device.getRoot(), map(RI_MAP_PROPS, RI_LAYER_PROPS, SQUARE, true, false));
		DeviceHost d = open(device.getRoot());
		ObjectTileLayer layer = DeviceJobs.currentLayer();
		assertEquals("ground", layer.getName());
		d.tap("7"); // show the tileset palette
		d.tap("6");
		d.tap("Tile setting");
		d.tap("Replace tile");
		// Button 0 picks the tile to replace and button 1 the tile that takes its place. Each pick
		// goes through the palette and returns to the dialog.
		tapButton(d, "Select tile", 0);
		tapPaletteTile(d, 0, 0);
		waitUntil(d, ExportSupport::dialogShown); // the pick is done: the dialog is back
		tapButton(d, "Select tile", 1);
		// Palette column 2 of row 0 is id 3. Column 0 was id 1.
		tapPaletteTile(d, 2, 0);
		waitUntil(d, ExportSupport::dialogShown); // the pick is done: the dialog is back
		String screen = d.screen();
		assertTrue(screen, screen.contains("Label \"1\"") && screen.contains("Label \"3\""));
		d.tap("Apply");
		// With y counted up, row 9 is the top row. Every cell of id 1 now holds 3, and id 2 is
		// left alone.
		assertEquals(3, layer.getCell(0, 9).getTile().getId());
		assertEquals(3, layer.getCell(4, 5).getTile().getId());
		assertEquals(2, layer.getCell(1, 9).getTile().getId());
		d.tap("13"); // undo: both cells back in one step
		assertEquals(1, layer.getCell(0, 9).getTile().getId());
		assertEquals(1, layer.getCell(4, 5).getTile().getId());
		// Both cells came back in the single undo, so this undo has nothing more to take back, and
		// the redo after it brings the whole replacement back.
		d.tap("13"); // nothing more to undo
		d.tap("14"); // redo: the replacement again
		assertEquals(3, layer.getCell(0, 9).getTile().getId());
		assertEquals(3, layer.getCell(4, 5).getTile().getId());
		d.tap("7"); // hide the palette again (AppSettings outlives the activity)
	}
}
