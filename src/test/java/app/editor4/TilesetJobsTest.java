/*
 * Drives the tileset features of the map editor on a Robolectric device, using taps, long presses,
 * typed text and file picks, then checks the shared editor state in MapState.instance and the
 * screen dump. Most tests start from twoTilesets, so names, first ids and palette state follow
 * from adding tiles.png and then rocks.png through the menu. overlayIds, props and frames turn the
 * palette selection, a tile's property map and an animation's frames into a set or a string, so
 * the assertions compare plain values. The device storage is a new temporary folder for each test.
 */
package app.editor4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.DeviceJobs;
import app.bytes.AppSettings;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.editor2.MapEditorScreen;
import app.input.TilesetPalette;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer.Cell;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import device.DeviceHost;
import device.DeviceStorage;
import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tileset jobs, run from the program's start on the Robolectric device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.GraphicsShadow.class, DeviceHost.StageShadow.class, DeviceStorage.QueryShadow.class})
public class TilesetJobsTest {
	// A new root for each test, given to the device as its working folder, so the files and
	// project of one test never reach the next.
	@Rule
	public TemporaryFolder device = new TemporaryFolder();

	/** Two tilesets added through the menu: tiles.png (128x64: 4x2 tiles) in the project folder, img/rocks.png (64x64) below it. */
	DeviceHost twoTilesets() throws Exception {
		// The PNGs are written before each add because the add browses to the file. The order of
		// the adds sets the ids: tiles.png at 32 px gives 4 x 2 = 8 tiles with ids 1 to 8, and
		// rocks.png gives 2 x 2 = 4 tiles starting at 9.
		DeviceHost d = TilesetSupport.startWithMap(device.getRoot());
		TilesetSupport.png(d, "tiles.png", 128, 64);
		TilesetSupport.png(d, "img/rocks.png", 64, 64);
		TilesetSupport.addTileset(d, "tiles.png");
		TilesetSupport.addTileset(d, "img/rocks.png");
		d.screen();
		return d;
	}

	// The palette's selected (overlay) tiles of one tileset, as global ids. Palette index 1 of
	// tiles shows up as 2. A sorted set makes the check ignore the order in which tiles were
	// picked.
	static TreeSet<Integer> overlayIds(String tileset) {
		TreeSet<Integer> ids = new TreeSet<>();
		for (StaticTiledMapTile t : MapState.instance.palette.overlayTiles.get(tileset)) ids.add(t.getId());
		return ids;
	}

	@Test
	public void addTilesetSplitsTheImageKeepsItsProjectPathAndTheMenuListSelectsThePaletteTileset() throws Exception {
		DeviceHost d = twoTilesets();
		MapState s = MapState.instance;
		assertArrayEquals(new String[]{"tiles", "rocks"}, s.tilesets.getNames());
		assertEquals(8, s.tilesets.getTileCount("tiles"));
		assertEquals(4, s.tilesets.getColumns("tiles"));
		assertEquals(4, s.tilesets.getTileCount("rocks"));
		assertEquals(9, s.tilesets.getFirstId("rocks")); // after tiles' 8 ids, which start at 1
		assertEquals("tiles.png", s.tilesets.imageSources.get("tiles"));
		assertEquals("img/rocks.png", s.tilesets.imageSources.get("rocks"));
		assertEquals("rocks", s.palette.selectedTileset); // the last one added
		// "6" opens the tileset menu, whose list sets the palette's tileset when a row is tapped.
		d.tap("6");
		TilesetSupport.tapListItem(d, "tiles");
		assertEquals("tiles", s.palette.selectedTileset);
		// The palette grid is as wide as the picked tileset's image, 128 px for tiles.png, not 64
		// for rocks.
		assertEquals(128f, s.palette.gridBounds.width, 0f);
	}

	@Test
	public void paletteButtonIsRefusedWithoutATilesetAndTogglesThePaletteWithOne() throws Exception {
		DeviceHost d = TilesetSupport.startWithMap(device.getRoot());
		d.screen();
		// With no tileset, the palette toggle leaves showTileset false and only shows a toast.
		d.tap("7");
		assertFalse(AppSettings.instance.showTileset);
		assertTrue(d.screen().contains("toast: \"Add a tileset first.\""));
		d.tap("6");
		// The tile-setting route is refused the same way, because a tile can't be picked from an
		// empty palette.
		d.tap("Tile setting");
		d.tap("Custom properties"); // nothing to pick a tile from
		assertTrue(d.screen().contains("toast: \"Please add a tileset first.\""));
		d.tap("Back");
		TilesetSupport.png(d, "tiles.png", 128, 64);
		TilesetSupport.addTileset(d, "tiles.png");
		d.tap("7");
		assertTrue(AppSettings.instance.showTileset);
		assertTrue(d.screen().contains("TextButton \"tiles\" #tiles checked")); // the palette's tab is on the screen
		// A second tap on "7" hides the palette again, and its tab actor leaves the stage.
		d.tap("7");
		assertFalse(AppSettings.instance.showTileset);
		assertFalse(d.screen().contains("#tiles"));
	}

	@Test
	public void paletteTabsLongPressAndDragSelectTilesForTheStripAndPrevNextSwitchTileset() throws Exception {
		DeviceHost d = twoTilesets();
		MapState s = MapState.instance;
		TilesetPalette p = s.palette;
		MapEditorScreen screen = (MapEditorScreen) s.host.screen;
		d.tap("7");
		d.tap("tiles"); // the tab
		assertEquals("tiles", p.selectedTileset);
		float[] t1 = TilesetSupport.tileOnScreen(d, 1);
		d.press(t1[0], t1[1], 450, t1[0], t1[1]); // long press: tile 1 (global id 2) joins the selection
		assertEquals(new TreeSet<>(Arrays.asList(2)), overlayIds("tiles"));
		d.frames(3);
		assertEquals(1, screen.tileGroup.getButtons().size); // ... and the tile strip
		assertEquals("2", ((Actor) screen.tileGroup.getButtons().get(0)).getName());
		float[] a = TilesetSupport.tileOnScreen(d, 2), b = TilesetSupport.tileOnScreen(d, 7);
		// On the 4-column grid, index 2 is row 0, column 2 and index 7 is row 1, column 3. The
		// rectangle covers indexes 2, 3, 6 and 7, which are ids 3, 4, 7 and 8, and these add to
		// the 2 already picked.
		d.press(a[0], a[1], 450, b[0], b[1]); // long press on tile 2, drag to tile 7: the rectangle 2,3,6,7
		assertEquals(new TreeSet<>(Arrays.asList(2, 3, 4, 7, 8)), overlayIds("tiles"));
		d.press(t1[0], t1[1], 450, t1[0], t1[1]); // a long press on a selected tile takes it out
		assertEquals(new TreeSet<>(Arrays.asList(3, 4, 7, 8)), overlayIds("tiles"));
		d.frames(3);
		// The palette has to be shown, and given a few frames, before the next/previous buttons
		// are checked and tapped.
		assertTrue(screen.nextTilesetButton.isVisible());
		DeviceJobs.tapActor(d, screen.nextTilesetButton);
		assertEquals("rocks", p.selectedTileset);
		float[] r = TilesetSupport.tileOnScreen(d, 0);
		d.press(r[0], r[1], 450, r[0], r[1]); // the strip shows the selection of the shown tileset: pick one here too
		d.frames(3);
		DeviceJobs.tapActor(d, screen.previousTilesetButton);
		assertEquals("tiles", p.selectedTileset);
	}

	@Test
	public void removeTilesetTakesItsTilesOutOfEveryLayer() throws Exception {
		DeviceHost d = twoTilesets();
		MapState s = MapState.instance;
		ObjectTileLayer layer = s.layerGroup.getLayer(0);
		// The cells are set straight on the layer with palette textures. Ids 1 and 9 are the first
		// global ids of tiles and rocks.
		Array<StaticTiledMapTile> tiles = s.palette.regionTiles.get("tiles"), rocks = s.palette.regionTiles.get("rocks");
		StaticTiledMapTile tile = new StaticTiledMapTile(tiles.get(0).getTextureRegion()), rock = new StaticTiledMapTile(rocks.get(0).getTextureRegion());
		tile.setId(1);
		rock.setId(9);
		layer.setCell(2, 3, new Cell().setTile(tile));
		layer.setCell(4, 5, new Cell().setTile(rock));
		d.tap("6");
		TilesetSupport.tapListItem(d, "tiles");
		d.tap("Remove");
		assertArrayEquals(new String[]{"rocks"}, s.tilesets.getNames());
		assertTrue(d.screen().contains("List \"rocks | selected: rocks\""));
		// The removed tileset's cell may be dropped or only lose its tile, and either one passes.
		assertTrue(layer.getCell(2, 3) == null || layer.getCell(2, 3).getTile() == null);
		// Removing the first tileset does not renumber the tiles that stay: the rock keeps id 9.
		assertEquals(9, layer.getCell(4, 5).getTile().getId());
	}

	@Test
	public void tileCustomPropertiesOfAPickedTileAreAddedMovedRemovedCopiedAndPasted() throws Exception {
		DeviceHost d = twoTilesets();
		MapState s = MapState.instance;
		d.tap("6");
		d.tap("Tile setting");
		TilesetSupport.tapListItem(d, "tiles");
		d.tap("Custom properties");
		// Custom properties needs a picked tile first, so the toast asks for one and the palette
		// is opened next.
		assertTrue(d.screen().contains("toast: \"Select tile\""));
		d.tap("7"); // the palette, to pick the tile
		float[] t = TilesetSupport.tileOnScreen(d, 1);
		d.tap(t[0], t[1]);
		d.frames(10);
		assertTrue(d.screen().contains("Label \"tiles - Custom properties\""));
		// In the add dialog, text field 0 is the name and field 1 is the value. The properties
		// keep the order they were added in.
		for (String[] kv : new String[][]{{"kind", "wall"}, {"mood", "calm"}}) {
			d.tap("Add tile custom property");
			TilesetSupport.typeInto(d, 0, kv[0]);
			TilesetSupport.typeInto(d, 1, kv[1]);
			d.tap("OK");
			d.frames(5);
		}
		assertEquals("{kind=wall, mood=calm}", props("tiles", 1));
		TilesetSupport.tapListItem(d, "mood: calm");
		d.tap("Move up");
		assertEquals("{mood=calm, kind=wall}", props("tiles", 1));
		TilesetSupport.tapListItem(d, "kind: wall");
		d.tap("Edit tile properties");
		// Typing goes after the existing text, so "wall" becomes "walls".
		TilesetSupport.typeInto(d, 1, "s"); // the value field holds "wall"
		d.tap("OK");
		d.frames(5);
		assertEquals("{mood=calm, kind=walls}", props("tiles", 1));
		// The copy is pasted onto another tile. The properties are keyed by the tile's index
		// within the tileset: palette index 3 is "Tile ID: 3" and props("tiles", 3).
		d.tap("Copy all");
		d.tap("Select tile");
		float[] t3 = TilesetSupport.tileOnScreen(d, 3);
		d.tap(t3[0], t3[1]);
		d.frames(10);
		TilesetSupport.tapListItem(d, "Tile ID: 3");
		d.tap("Paste");
		assertEquals("{mood=calm, kind=walls}", props("tiles", 3));
		TilesetSupport.tapListItem(d, "mood: calm");
		d.tap("Remove");
		assertEquals("{kind=walls}", props("tiles", 3));
		// The paste copied the entries, so removing one from tile 3 leaves tile 1 as it was.
		assertEquals("{mood=calm, kind=walls}", props("tiles", 1));
	}

	// Reads tileset → tile id → property map and writes its entries in map order as "{k=v, ...}".
	// Entries with a null key are skipped, and a comma goes before every entry after the first.
	// The tile must already have a property map.
	static String props(String tileset, int id) {
		com.badlogic.gdx.utils.ArrayMap m = (com.badlogic.gdx.utils.ArrayMap) ((com.badlogic.gdx.utils.ArrayMap) MapState.instance.tilesets.tileProperties.get(tileset)).get(id);
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < m.size; i++) if (m.getKeyAt(i) != null) b.append(b.length() > 1 ? ", " : "").append(m.getKeyAt(i)).append('=').append(m.getValueAt(i));
		return b.append('}').toString();
	}

	@Test
	public void tilesetCustomPropertiesAreAddedFromThePropertiesDialog() throws Exception {
		DeviceHost d = twoTilesets();
		MapState s = MapState.instance;
		TilesetSupport.properties(d, "tiles");
		d.tap("Custom properties");
		d.tap("Add new");
		TilesetSupport.typeInto(d, 0, "biome");
		TilesetSupport.typeInto(d, 1, "desert");
		d.tap("OK");
		d.frames(5);
		// The tileset-level property goes into tilesets.properties under the tileset's name, and
		// the dialog lists it as "biome:desert".
		assertEquals("desert", ((com.badlogic.gdx.utils.ArrayMap) s.tilesets.properties.get("tiles")).get("biome"));
		assertTrue(d.screen().contains("biome:desert"));
	}

	@Test
	public void tilesetPropertiesRenameAndApplyResplitsTheImage() throws Exception {
		DeviceHost d = twoTilesets();
		MapState s = MapState.instance;
		TilesetSupport.properties(d, "tiles");
		d.tap("tfn");
		// Five backspaces clear "tiles" before the new name is typed.
		d.type("\b\b\b\b\bground");
		TilesetSupport.enterValue(d, "tftw", "16");
		TilesetSupport.enterValue(d, "tfth", "16");
		// At 16 px the 128 x 64 image holds 8 columns x 4 rows = 32 tiles, which matches the count
		// entered.
		TilesetSupport.enterValue(d, "tscolumn", "8");
		TilesetSupport.enterValue(d, "tcount", "32");
		TilesetSupport.enterValue(d, "tfkc", "808080"); // key colour
		d.tap("Apply");
		d.frames(5);
		// The renamed tileset is listed after rocks, and its image source and key colour are kept
		// under the new name.
		assertArrayEquals(new String[]{"rocks", "ground"}, s.tilesets.getNames());
		assertEquals("tiles.png", s.tilesets.imageSources.get("ground"));
		assertEquals("808080", s.tilesets.transColors.get("ground"));
		Array<com.badlogic.gdx.graphics.g2d.TextureRegion> regions = (Array) s.tilesets.regions.get("ground");
		assertEquals(32, regions.size);
		assertEquals(16, regions.get(9).getRegionWidth());
		// Region 9 is in row 9 / 8 = 1 and column 9 % 8 = 1, so x = 16 and y = 16.
		assertEquals(16, regions.get(9).getRegionX()); // row 1, column 1
		assertEquals(16, regions.get(9).getRegionY());
		assertEquals(32, s.palette.regionTiles.get("ground").size); // the palette shows the new split
		d.tap("7");
		assertTrue(d.screen().contains("TextButton \"ground\" #ground"));
	}

	// The frames of one animation of the tiles tileset, as "tile:duration" pairs in frame order
	// with spaces between them. The tile is the index within the tileset, and the duration is in
	// milliseconds.
	static String frames(int animation) {
		com.badlogic.gdx.utils.Array<app.effects.AnimatedTileSet> all = MapState.instance.palette.animationsByTileset.get("tiles");
		app.effects.AnimatedTileSet a = all.get(animation);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.tiles.size; i++) b.append(i > 0 ? " " : "").append(a.tiles.getValueAt(i)).append(':').append(a.durations.get(i));
		return b.toString();
	}

	@Test
	public void spacingAndMarginOfTheTilesetPropertiesRepackTheTilesWithoutTheGaps() throws Exception {
		DeviceHost d = TilesetSupport.startWithMap(device.getRoot());
		// two 32x32 tiles, red and blue, 2 pixels apart in a black 1-pixel margin
		DeviceJobs.writePng(new File(TilesetSupport.projectDir(d), "gaps.png"), 68, 34,
				(x, y) -> y < 1 || y > 32 || x < 1 || x > 66 || x == 33 || x == 34 ? 0xff000000 : x < 33 ? 0xffff0000 : 0xff0000ff);
		TilesetSupport.addTileset(d, "gaps.png");
		MapState s = MapState.instance;
		// Before spacing and margin are set, the whole 68 px width counts as the texture.
		assertEquals(68, s.tilesets.getTextureWidth("gaps"));
		TilesetSupport.properties(d, "gaps");
		TilesetSupport.enterValue(d, "tfts", "2");
		TilesetSupport.enterValue(d, "tftm", "1");
		d.tap("Apply");
		d.frames(5);
		assertEquals(2, s.tilesets.spacings.get("gaps"));
		// 1 px margin + 32 + 2 px gap + 32 + 1 px margin = 68 shrinks to the two tiles side by
		// side, 64 px.
		assertEquals(64, s.tilesets.getTextureWidth("gaps")); // the gap and the margin are gone
		assertEquals(2, s.palette.regionTiles.get("gaps").size);
		for (int t = 0; t < 2; t++) { // the corners of each tile, in its texture's pixels (which the minimap reads)
			TextureRegion r = s.palette.regionTiles.get("gaps").get(t).getTextureRegion();
			Pixmap p = r.getTexture().getTextureData().consumePixmap();
			// Pixmap.getPixel returns RGBA8888, so red reads 0xff0000ff and blue 0x0000ffff.
			// Checking the corners at offsets 0 and 31 shows that no black margin or gap pixel was
			// copied into a tile.
			assertEquals(t == 0 ? 0xff0000ff : 0x0000ffff, p.getPixel(r.getRegionX(), r.getRegionY()));
			assertEquals(t == 0 ? 0xff0000ff : 0x0000ffff, p.getPixel(r.getRegionX() + 31, r.getRegionY() + 31));
		}
	}

	@Test
	public void changeSourceImageRebuildsTheTilesetFromTheNewImage() throws Exception {
		DeviceHost d = twoTilesets();
		MapState s = MapState.instance;
		TilesetSupport.properties(d, "tiles");
		// 96 x 32 at the 32 px tile size gives 3 columns and 3 tiles.
		TilesetSupport.png(d, "wide.png", 96, 32);
		d.tap("Change source");
		d.frames(10);
		assertEquals(8, s.tilesets.getTileCount("tiles")); // nothing changes before an image is picked
		// The picker gets a path under the device storage, in the project folder that startWithMap
		// made.
		d.pick("Documents/TMEditor/" + TilesetSupport.projectDir(d).getName() + "/wide.png");
		d.frames(10);
		assertEquals(96, s.tilesets.getTextureWidth("tiles"));
		assertEquals(3, s.tilesets.getTileCount("tiles"));
		assertEquals(3, s.tilesets.getColumns("tiles"));
		assertEquals(3, s.palette.regionTiles.get("tiles").size);
		String screen = d.screen();
		assertTrue(screen, screen.contains("Label \"wide.png\"") && screen.contains("TextField \"3\" #tscolumn") && screen.contains("TextField \"3\" #tcount"));
		assertEquals("wide.png", s.tilesets.imageSources.get("tiles")); // the <image source> a save writes
		// The new source takes effect when it is picked, so cancelling the properties dialog
		// doesn't undo it, as the reopened dialog shows.
		d.tap("Cancel");
		TilesetSupport.properties(d, "tiles");
		assertTrue(d.screen().contains("Label \"wide.png\"")); // the Source label of the reopened dialog
	}

	@Test
	public void changeSourceAfterACancelledPickPicksTheNewImage() throws Exception {
		DeviceHost d = twoTilesets();
		TilesetSupport.properties(d, "tiles");
		TilesetSupport.png(d, "wide.png", 96, 32);
		d.tap("Change source");
		// A null pick stands for a picker closed without a choice. The second Change source still
		// has to apply the image it gets.
		d.pick(null);
		d.frames(10);
		d.tap("Change source");
		d.pick("Documents/TMEditor/" + TilesetSupport.projectDir(d).getName() + "/wide.png");
		d.frames(10);
		assertEquals(3, MapState.instance.tilesets.getTileCount("tiles"));
	}

	@Test
	public void renameWithAnEmptiedNameLeavesTheTilesetAsItWas() throws Exception {
		DeviceHost d = twoTilesets();
		MapState s = MapState.instance;
		TilesetSupport.properties(d, "tiles");
		d.tap("tfn");
		// Five backspaces empty the name "tiles", and Apply with an empty name changes neither the
		// list nor the 8 regions.
		d.type("\b\b\b\b\b");
		d.tap("Apply");
		d.frames(5);
		assertArrayEquals(new String[]{"tiles", "rocks"}, s.tilesets.getNames());
		assertEquals(8, s.palette.regionTiles.get("tiles").size);
	}

	@Test
	public void tileAnimationsAreMadeFromPickedTilesAndTheirFramesEditedMovedCopiedAndRemoved() throws Exception {
		DeviceHost d = twoTilesets();
		d.tap("6");
		d.tap("Tile setting");
		TilesetSupport.tapListItem(d, "tiles");
		d.tap("Animation");
		d.tap("7");
		float[] t = TilesetSupport.tileOnScreen(d, 1);
		d.tap(t[0], t[1]);
		d.frames(10);
		assertTrue(d.screen().contains("Label \"tiles - Animation tile\""));
		// Frame tiles are indexes within the tileset (palette index 1 is 1), and a new frame gets
		// 500 ms.
		assertEquals("1:500", frames(0)); // a new animation with the picked tile as its first frame
		d.tap("Add frame");
		t = TilesetSupport.tileOnScreen(d, 2);
		d.tap(t[0], t[1]);
		d.frames(10);
		assertEquals("1:500 2:500", frames(0));
		d.tap("Edit duration"); // of the selected (first) frame
		// Three backspaces clear "500" before 250 is typed.
		TilesetSupport.typeInto(d, 0, "\b\b\b250");
		d.tap("Apply");
		d.frames(5);
		assertEquals("1:250 2:500", frames(0));
		TilesetSupport.tapListItem(d, "2(500ms)");
		d.tap("Move up");
		assertEquals("2:500 1:250", frames(0));
		d.tap("Copy all");
		assertEquals("[500, 250]", MapDialogs.instance.copiedDurations.toString()); // the two frames' durations, no unused slots
		d.tap("Select tile"); // a second animation, from tile 5
		t = TilesetSupport.tileOnScreen(d, 5);
		d.tap(t[0], t[1]);
		d.frames(10);
		assertEquals("5:500", frames(1));
		d.tap("Paste");
		// The pasted frames go after the frame the new animation already has.
		assertEquals("5:500 2:500 1:250", frames(1));
		// As the assertion shows, the frame removed is the first one, tile 5.
		d.tap("Remove"); // the selected frame
		assertEquals("2:500 1:250", frames(1));
		// Pasting copied the frames, so the first animation is unchanged.
		assertEquals("2:500 1:250", frames(0));
	}
}
