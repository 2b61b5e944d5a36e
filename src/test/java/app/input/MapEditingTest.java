/*
 * Drives the map editor through simulated touches on a Robolectric-run device, then checks the
 * tile layer, the camera and what a frame draws. Each test builds a fresh device in its own
 * temporary folder through EditingSupport, picks palette tiles, taps or drags map cells and reads
 * global ids back with tile(col, row). Painting, erasing, fill, copy and paste, flips, undo and
 * redo, layer visibility, pan and zoom, the minimap, the grid and the side toolbars are covered.
 * Two subclasses of the editor's batch and shape renderer are swapped in to record what one frame
 * draws. Tests that fill wait a few frames before reading cells.
 */
package app.input;

import static app.DeviceJobs.cellOnScreen;
import static app.DeviceJobs.currentLayer;
import static app.DeviceJobs.screen;
import static app.input.EditingSupport.editor;
import static app.input.EditingSupport.state;
import static app.input.EditingSupport.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.DeviceJobs;
import app.bytes.AppSettings;
import app.editor2.MapEditorScreen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import device.DeviceHost;
import device.DeviceStorage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Editing tiles on the map (P3), from the program's start: a new 15x10 map of 32px tiles with a 2x2-tile tileset
 * (global ids 1 red, 2 blue on top; 3 green, 4 white below), tiles picked in the palette by long presses.
 * Map rows count from the bottom.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.GraphicsShadow.class, DeviceHost.StageShadow.class, DeviceStorage.QueryShadow.class})
public class MapEditingTest {
	// Serves as the device root for a single test, and JUnit deletes it afterwards, so settings,
	// images and maps never reach the next test.
	@Rule
	public TemporaryFolder device = new TemporaryFolder();

	// Most editing tests begin from this same 15x10 map with the 2x2 tileset already added; tiles
	// still have to be picked.
	EditingSupport start() throws Exception {
		return new EditingSupport(device.getRoot()).mapWithTileset();
	}

	/** Taps the strip button of a tile id (checks it). */
	static void checkStripTile(EditingSupport s, int id) throws InterruptedException {
		// Strip buttons are named by tile id, so the button is looked up among the strip's own
		// buttons rather than by name on the whole screen, where a toolbar button with the same
		// text could match.
		for (Object b : screen().tileGroup.getButtons()) {
			if (((ImageButton) b).getName().equals(String.valueOf(id))) {
				DeviceJobs.tapActor(s.d, (ImageButton) b);
				return;
			}
		}
		// Reached when the id was never picked or was dropped from the strip, as happens to picks
		// from a tileset no longer shown.
		throw new AssertionError("no strip button for tile " + id);
	}

	/** The screen point of the centre of a HUD rectangle (kept with a bottom-left origin). */
	static float[] hud(Rectangle r) {
		// Taps take y from the screen top, so the bottom-left y is flipped against the screen
		// height: a 40px-high box at y 0 on a 720px screen gives a tap at y 700.
		return new float[]{r.x + r.width / 2, AppSettings.instance.screenHeight - (r.y + r.height / 2)};
	}

	@Test
	public void tapPaintsThePaletteSelectionAsAStampOrTheCheckedStripTile() throws Exception {
		// With three tiles picked and none checked in the strip, a tap stamps the whole selection.
		EditingSupport s = start().pickTiles(0, 0, 1, 0, 1, 1); // ids 1, 2 and 4
		assertEquals(3, screen().tileGroup.getButtons().size); // the strip shows the picked tiles
		s.tapCell(3, 3);
		// the stamp keeps the tiles' places in the tileset: 1 2 on the tapped row, 4 below the 2
		assertEquals(1, tile(3, 3));
		assertEquals(2, tile(4, 3));
		assertEquals(4, tile(4, 2));
		// The unpicked palette slot (0,1) leaves its place in the stamp empty instead of painting
		// it.
		assertEquals(0, tile(3, 2));
		// With a strip tile checked, a tap paints only that tile, so the cells where the stamp
		// would have put 2 and 4 stay empty.
		checkStripTile(s, 2);
		s.tapCell(10, 5);
		assertEquals(2, tile(10, 5));
		assertEquals(0, tile(11, 5));
		assertEquals(0, tile(11, 4));
	}

	@Test
	public void theStripKeepsOnlyThePicksOfTheShownTileset() throws Exception {
		// These picks belong to the first tileset, which holds ids 1 to 4.
		EditingSupport s = start().pickTiles(0, 0, 1, 0); // ids 1 and 2
		DeviceJobs.writePng(new java.io.File(device.getRoot(), "storage/more.png"), 64, 64, (x, y) -> 0xff808080);
		DeviceJobs.addTileset(s.d, "/more.png"); // ids 5 to 8, now shown in the palette
		s.d.frames(10);
		// The repeated (1,0) press toggles tile 6 off again, so only 5 stays picked.
		s.pickTiles(0, 0, 1, 0, 1, 0); // 5 and 6 picked, 6 unpicked
		// Picks 1 and 2 belong to a tileset no longer shown, so the strip holds only 5.
		assertEquals(1, screen().tileGroup.getButtons().size);
		assertEquals("5", ((ImageButton) screen().tileGroup.getButtons().first()).getName());
	}

	@Test
	public void theScreenHiddenAndShownAgainStillPaints() throws Exception {
		EditingSupport s = start().pickTiles(0, 0);
		MapEditorScreen shown = screen();
		for (int i = 0; i < 2; i++) { // as when another screen is shown, then this one again
			shown.hide();
			shown.show();
		}
		// Input is routed to the screen's own multiplexer before tapping, so the check is whether
		// painting still works after repeated hide and show.
		com.badlogic.gdx.Gdx.input.setInputProcessor(shown.inputMultiplexer);
		s.tapCell(3, 3);
		assertEquals(1, tile(3, 3));
	}

	@Test
	public void paintingIsRefusedWithoutAPickedTileAndOnALockedLayer() throws Exception {
		EditingSupport s = start();
		// With nothing picked, the tap leaves the cell empty.
		s.tapCell(3, 3);
		assertEquals(0, tile(3, 3));
		s.pickTiles(0, 0);
		// The same HUD point locks here and unlocks below.
		float[] lock = hud(screen().lockBounds);
		s.d.tap(lock[0], lock[1]);
		assertTrue(currentLayer().locked); // locked
		// Reading the screen clears earlier toasts, so the check below sees only the toast from
		// the refused paint.
		s.screen();
		s.tapCell(3, 3);
		assertEquals(0, tile(3, 3));
		assertTrue(s.screen().contains("toast: \"The layer is locked or invisible.\""));
		// A second tap unlocks the layer, after which the same tap paints tile 1.
		s.d.tap(lock[0], lock[1]);
		s.tapCell(3, 3);
		assertEquals(1, tile(3, 3));
	}

	@Test
	public void eraserClearsTheTappedCellAndUndoRedoReplayItWithoutMovingTheView() throws Exception {
		EditingSupport s = start().pickTiles(0, 0);
		s.tapCell(3, 3);
		s.tapCell(4, 3);
		s.tool("5");
		assertTrue(s.screen().contains("toast: \"Erase tool\""));
		s.tapCell(3, 3);
		assertEquals(0, tile(3, 3));
		assertEquals(1, tile(4, 3));
		// Copied because camera.position is a live vector; a later comparison then shows whether
		// undo or redo panned the view.
		Vector3 view = editor().camera.position.cpy();
		// Undo takes back the latest step, the erase, so tile 1 returns at (3,3) with the view
		// unmoved.
		s.tool("13");
		assertEquals(1, tile(3, 3));
		assertEquals(view, editor().camera.position);
		s.tool("13");
		assertEquals(0, tile(4, 3)); // the second paint undone
		// Two redos replay in order: first the paint of (4,3), then the erase of (3,3).
		s.tool("14");
		s.tool("14");
		assertEquals(1, tile(4, 3));
		assertEquals(0, tile(3, 3));
		assertEquals(view, editor().camera.position);
	}

	@Test
	public void longPressAndDragPaintsThenErasesARectangle() throws Exception {
		EditingSupport s = start().pickTiles(1, 0);
		Vector3 view = editor().camera.position.cpy();
		// pressAndDrag holds 600 ms before moving, which makes this a rectangle selection: cells
		// (5..7, 5..6) get tile 2.
		s.pressAndDrag(cellOnScreen(5, 5), cellOnScreen(7, 6));
		for (int c = 4; c <= 8; c++) {
			// Checks a one-cell border around the rectangle (cols 4..8, rows 4..7) stays empty,
			// and the message names any failing cell.
			for (int r = 4; r <= 7; r++) assertEquals(c + "," + r, c >= 5 && c <= 7 && r >= 5 && r <= 6 ? 2 : 0, tile(c, r));
		}
		assertEquals(view, editor().camera.position); // the drag selects, it does not pan
		s.tool("5");
		// Dragged the other way, from (6,6) down to (7,5), the eraser clears cols 6..7 of rows
		// 5..6 and leaves column 5.
		s.pressAndDrag(cellOnScreen(6, 6), cellOnScreen(7, 5));
		assertEquals(2, tile(5, 5));
		assertEquals(2, tile(5, 6));
		assertEquals(0, tile(6, 5));
		assertEquals(0, tile(7, 6));
		// One undo brings back only (7,5), so an erase over a dragged rectangle is undone one cell
		// at a time.
		s.tool("13");
		assertEquals(2, tile(7, 5)); // the last erased cell is back
		assertEquals(0, tile(6, 5));
	}

	@Test
	public void copyARegionThenPasteItWhereTapped() throws Exception {
		EditingSupport s = start().pickTiles(0, 0, 1, 0, 1, 1);
		// The stamp lays 1 2 on row 8 and 4 at (9,7), leaving (8,7) empty.
		s.tapCell(8, 8); // 1 2 / . 4
		s.tool("17");
		assertTrue(s.screen().contains("toast: \"Copy tool\""));
		// The drag from (8,8) to (9,7) selects four cells, the empty (8,7) among them.
		s.pressAndDrag(cellOnScreen(8, 8), cellOnScreen(9, 7));
		assertEquals(4, editor().selectedCells.size);
		s.tool("18");
		assertTrue(s.screen().contains("toast: \"Paste tool\""));
		// The copied block is pasted with its top-left at the tapped cell, so the layout from
		// (8,8) moves to (1,3), empty cell included.
		s.tapCell(1, 3);
		assertEquals(1, tile(1, 3));
		assertEquals(2, tile(2, 3));
		assertEquals(0, tile(1, 2));
		assertEquals(4, tile(2, 2));
		// A single undo removes the whole paste.
		s.tool("13");
		assertEquals(0, tile(1, 3));
		assertEquals(0, tile(2, 2));
		s.tool("14");
		assertEquals(1, tile(1, 3));
		assertEquals(4, tile(2, 2));
		assertEquals(1, tile(8, 8)); // the source stays
	}

	@Test
	public void flipButtonsFlipTheCopiedCells() throws Exception {
		// The second tile at (6,6) lies outside the copy region, to show that flips touch only the
		// selected cells.
		EditingSupport s = start().pickTiles(0, 0);
		s.tapCell(2, 2);
		s.tapCell(6, 6);
		s.tool("17");
		s.pressAndDrag(cellOnScreen(2, 2), cellOnScreen(3, 3));
		s.tool("2"); // help: flip horizontally
		// The same cell object is checked after the vertical flip too, so the flips change the
		// cell in place.
		TiledMapTileLayer.Cell c = currentLayer().getCell(2, 2);
		assertTrue(c.getFlipHorizontally());
		assertFalse(c.getFlipVertically());
		s.tool("3"); // help: flip vertically
		assertTrue(c.getFlipVertically());
		assertFalse(currentLayer().getCell(6, 6).getFlipHorizontally() || currentLayer().getCell(6, 6).getFlipVertically());
	}

	@Test
	public void bucketFillFillsTheTouchedAreaAndUndoEmptiesIt() throws Exception {
		EditingSupport s = start().pickTiles(1, 1);
		// Painted before the fill, so undoing the fill must leave this cell at 4.
		s.tapCell(0, 0);
		s.tool("4");
		assertTrue(s.screen().contains("toast: \"Fill tool\""));
		s.tapCell(7, 5);
		s.d.frames(10); // the fill runs on its own thread
		assertEquals(0, tile(7, 5)); // nothing picked in the strip: nothing to fill with
		// Checking 4 in the strip gives the fill a tile to use.
		checkStripTile(s, 4);
		s.tapCell(7, 5);
		s.d.frames(10);
		// The rest of the 15x10 map is one empty region, so one fill covers every one of its 150
		// cells.
		for (int c = 0; c < 15; c++) for (int r = 0; r < 10; r++) assertEquals(4, tile(c, r));
		s.tool("13");
		assertEquals(0, tile(7, 5));
		assertEquals(0, tile(14, 9));
		assertEquals(4, tile(0, 0));
	}

	@Test
	public void aFillCutAtItsLimitLeavesNothingBehindForTheNextFill() throws Exception {
		// Builds its own map instead of calling start(), since the default 15x10 size stays under
		// the fill's limit.
		EditingSupport s = new EditingSupport(device.getRoot());
		DeviceJobs.mapMenu(s.d, "New map");
		s.d.tap("Name");
		s.d.type("big");
		// The width and height fields are found by their default values, 15 and 10, before the new
		// sizes are typed.
		s.d.tap("15");
		s.d.type("40");
		s.d.tap("10");
		s.d.type("30"); // 1200 cells: over the fill's limit of 1000
		s.d.tap("Apply");
		s.d.frames(10);
		DeviceJobs.addTileset(s.d, "/tiles.png");
		s.d.frames(10);
		s.pickTiles(0, 0);
		MapEditor e = editor();
		// Cell under the camera centre: the offset from the map origin divided by the tile size;
		// with position.x 640, bounds.x 0 and 32px tiles, c is 20.
		int c = (int) ((e.camera.position.x - e.bounds.x) / e.tileWidth), r = (int) ((e.camera.position.y - e.bounds.y) / e.tileHeight);
		// i from 0 to 8 walks a 3x3 block at cols c-6..c-4 and rows r-1..r+1; i % 3 gives the
		// column offset, i / 3 the row, and skipping i 4 leaves the middle empty.
		for (int i = 0; i < 9; i++) if (i != 4) s.tapCell(c - 6 + i % 3, r - 1 + i / 3); // a ring round the empty cell (c - 5, r)
		s.tool("4");
		checkStripTile(s, 1);
		// Started outside the ring, the fill meets an open region larger than its limit and must
		// leave the far cell (0,0) empty.
		s.tapCell(c + 7, r);
		s.d.frames(10);
		assertEquals(0, tile(0, 0)); // past the limit
		s.tapCell(c - 5, r);
		s.d.frames(10);
		assertEquals(1, tile(c - 5, r));
		assertEquals(0, tile(0, 0)); // the fill inside the ring reaches no other cell
	}

	/** Records the map cells whose tiles the map's batch draws. */
	static final class DrawSpy extends SpriteBatch {
		/**
		 * Cells are stored as "col,row" keys computed from where each tile is drawn.
		 */
		final java.util.Set<String> cells = new java.util.HashSet<>();

		@Override
		public void draw(TextureRegion region, float x, float y) {
			MapEditor e = editor();
			// Truncation maps any point inside a tile to its cell: x at bounds.x + 100 with 32px
			// tiles gives column 3.
			cells.add((int) ((x - e.bounds.x) / e.tileWidth) + "," + (int) ((y - e.bounds.y) / e.tileHeight));
			super.draw(region, x, y);
		}

		boolean drawn(EditingSupport s, String cell) throws InterruptedException {
			// Clearing first limits the answer to what the next frame draws.
			cells.clear();
			s.d.frames(1);
			return cells.contains(cell);
		}
	}

	@Test
	public void hudTapsSwitchWhatIsDrawnAndTheCurrentLayer() throws Exception {
		EditingSupport s = start().pickTiles(0, 0);
		s.tapCell(3, 3);
		// Kept so the painted layer can still be told apart once a second layer exists.
		Object painted = currentLayer();
		DrawSpy spy = new DrawSpy();
		// Every map tile drawn from now on passes through the spy.
		editor().batch = spy;
		assertTrue(spy.drawn(s, "3,3"));
		// Clears earlier toasts before the visibility toast is checked.
		s.screen();
		float[] eye = hud(screen().layerVisibleBounds);
		s.d.tap(eye[0], eye[1]);
		assertFalse(currentLayer().isVisible());
		assertTrue(s.screen().contains(" - layer is INVISIBLE\""));
		assertFalse(spy.drawn(s, "3,3"));
		s.d.tap(eye[0], eye[1]);
		assertTrue(spy.drawn(s, "3,3"));
		// Opens the layers dialog; Add and two OKs create a second tile layer.
		s.tool("8");
		s.d.tap("Add");
		s.d.tap("OK"); // layer type: tile layer
		s.d.tap("OK"); // layers dialog
		assertEquals(2, state().layerGroup.layers.size);
		float[] name = hud(screen().tileBounds);
		// Tapped only if the new layer did not already become current.
		if (currentLayer() == painted) s.d.tap(name[0], name[1]);
		assertNotEquals(painted, currentLayer()); // the name box moved to the other layer
		float[] single = hud(screen().layerSingleBounds);
		// SINGLE mode draws only the current layer, so (3,3) on the other layer disappears.
		s.d.tap(single[0], single[1]);
		assertTrue(s.screen().contains("toast: \"Layers visibility - SINGLE\""));
		assertFalse(spy.drawn(s, "3,3")); // only the current, empty layer is drawn
		s.d.tap(name[0], name[1]);
		assertEquals(painted, currentLayer());
		assertTrue(spy.drawn(s, "3,3"));
		// Switching away again and toggling back to STACK draws (3,3) even though its layer is not
		// current.
		s.d.tap(name[0], name[1]);
		s.d.tap(single[0], single[1]);
		assertTrue(s.screen().contains("toast: \"Layers visibility - STACK\""));
		assertTrue(spy.drawn(s, "3,3")); // all layers again
	}

	@Test
	public void dragPansPinchZoomsAndRecenterCentresTheMap() throws Exception {
		EditingSupport s = start();
		MapEditor e = editor();
		Vector3 centre = e.camera.position.cpy();
		float zoom = e.zoom;
		float[] a = cellOnScreen(7, 5), b = cellOnScreen(9, 6);
		// A press held 0 ms is a plain drag, which pans: dragging from (7,5) to (9,6) moves the
		// camera back by two tiles across and one tile up, so the map follows the finger.
		s.d.press(a[0], a[1], 0, b[0], b[1]);
		assertEquals(centre.x - 2 * e.tileWidth, e.camera.position.x, 1);
		assertEquals(centre.y - e.tileHeight, e.camera.position.y, 1);
		// The first pinch lowers e.zoom below its start, and the camera's zoom takes the same
		// value.
		s.d.pinch(200, 500);
		assertTrue(e.zoom < zoom);
		assertEquals(e.zoom, e.camera.zoom, 0);
		// Two reverse pinches are needed to carry the zoom past its starting value.
		s.d.pinch(500, 200);
		s.d.pinch(500, 200);
		assertTrue(e.zoom > zoom);
		// Recentering restores exactly the start position.
		s.tool("26");
		assertEquals(centre, e.camera.position);
	}

	@Test
	public void minimapShowsTheLayerBuiltInTheBackgroundAndATapMovesTheView() throws Exception {
		EditingSupport s = start();
		MapEditor e = editor();
		s.tool("27");
		// Frames let the layer's minimap texture finish building in the background.
		s.d.frames(5);
		assertTrue(AppSettings.instance.minimapVisible);
		// The minimap texture is cached under the layer's name and has the minimap's size.
		Texture t = (Texture) e.overlay.textureCache.get(currentLayer().getName());
		assertEquals((int) e.overlay.minimapSize.x, t.getWidth());
		assertEquals((int) e.overlay.minimapSize.y, t.getHeight());
		Rectangle m = e.overlay.minimapBounds;
		// Taps 75% across and up the minimap; y is flipped since the bounds use a bottom-left
		// origin.
		s.d.tap(m.x + m.width * 0.75f, AppSettings.instance.screenHeight - (m.y + m.height * 0.75f));
		// the view centres on the map point under the tap: 3/4 across and up
		assertEquals(e.bounds.x + e.mapWidthPx * 0.75f, e.camera.position.x, 2);
		assertEquals(e.bounds.y + e.mapHeightPx * 0.75f, e.camera.position.y, 2);
		s.tool("27");
		assertFalse(AppSettings.instance.minimapVisible);
	}

	/** Counts the lines drawn by the map's shape renderer. */
	static final class LineCounter extends ShapeRenderer {
		int lines;

		@Override
		public void line(float x, float y, float z, float x2, float y2, float z2, Color c1, Color c2) {
			// Counts each coloured line call, whatever its end points, before drawing it as usual.
			lines++;
			super.line(x, y, z, x2, y2, z2, c1, c2);
		}
	}

	@Test
	public void gridButtonDrawsTheGrid() throws Exception {
		EditingSupport s = start();
		LineCounter counter = new LineCounter();
		// Every grid line the editor draws now passes through the counter.
		editor().shapes = counter;
		s.d.frames(1);
		assertEquals(0, counter.lines);
		s.tool("1");
		// Reset after the toggle, so only the next frame's lines are counted.
		counter.lines = 0;
		s.d.frames(1);
		// One line more than the cells on each axis, since both map edges get a line.
		assertEquals(16 + 11, counter.lines); // 16 vertical, 11 horizontal
		s.tool("1");
		counter.lines = 0;
		s.d.frames(1);
		assertEquals(0, counter.lines);
	}

	@Test
	public void sideToolbarsHideAndComeBackFromTheirHandles() throws Exception {
		EditingSupport s = start();
		// These two buttons hide the side toolbars, whose panes show as ScrollPane #28 and #29 in
		// the screen text.
		s.tool("15");
		s.tool("16");
		String shown = s.screen();
		assertFalse(shown.contains("ScrollPane #28"));
		assertFalse(shown.contains("ScrollPane #29"));
		float[] left = hud(screen().leftHandleBounds), right = hud(screen().rightHandleBounds);
		s.d.tap(left[0], left[1]);
		s.d.tap(right[0], right[1]);
		shown = s.screen();
		assertTrue(shown.contains("ScrollPane #28"));
		assertTrue(shown.contains("ScrollPane #29"));
	}
}
