package app.input;

import android.os.SystemClock;
import android.view.MotionEvent;
import app.DeviceJobs;
import app.editor.MapState;
import device.DeviceHost;
import java.io.File;

/**
 * Test setup for map editing (P3): a device with a working folder, a new 15x10 map of 32px tiles made
 * through the main menu, a tileset added through the image picker from a 2x2-tile PNG in the device storage,
 * and touches (down/move/up, held, two fingers) on the map.
 */
final class EditingSupport {
	final DeviceHost d;
	long downTime;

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
		d.screen();
		return this;
	}

	/** Shows the tileset palette ("7"), long-presses the given tiles (col, row pairs; each press toggles one tile) and hides it. */
	EditingSupport pickTiles(int... cells) throws InterruptedException {
		tool("7");
		for (int i = 0; i < cells.length; i += 2) {
			float[] p = DeviceJobs.paletteTileOnScreen(cells[i], cells[i + 1]);
			down(p);
			hold(500);
			up(p);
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
		return DeviceJobs.tileId(DeviceJobs.currentLayer(), col, row);
	}

	/** Taps a toolbar button by its id (strip buttons are named by tile ids too, so a plain tap by name may hit them). */
	void tool(String id) throws InterruptedException {
		DeviceJobs.tool(d, id);
	}

	void tapCell(int col, int row) throws InterruptedException {
		DeviceJobs.tapCell(d, col, row);
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) downTime = t;
		DeviceJobs.dispatch(d, MotionEvent.obtain(downTime, t, action, x, y, 0));
	}

	void down(float[] p) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		d.frames(2);
	}

	/** Keeps the finger still for about ms milliseconds (frames run meanwhile). */
	void hold(int ms) throws InterruptedException {
		DeviceJobs.hold(d, ms);
	}

	/** Moves the finger to p in a few steps. */
	void move(float[] from, float[] to) throws InterruptedException {
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 4, from[1] + (to[1] - from[1]) * i / 4);
			d.frames(2);
		}
	}

	void up(float[] p) throws InterruptedException {
		touch(MotionEvent.ACTION_UP, p[0], p[1]);
		d.frames(6);
	}

	/** Long press on one point, drag to another, lift. */
	void pressAndDrag(float[] from, float[] to) throws InterruptedException {
		down(from);
		hold(600);
		move(from, to);
		up(to);
	}

	/** Two fingers: from distance d0 to d1 around the screen centre. */
	void pinch(float d0, float d1) throws InterruptedException {
		float cx = d.width / 2f, cy = d.height / 2f;
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		props[0].id = 0;
		props[1].id = 1;
		send(t, MotionEvent.ACTION_DOWN, 1, props, cx - d0 / 2, cx + d0 / 2, cy);
		send(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, cx - d0 / 2, cx + d0 / 2, cy);
		d.frames(2);
		for (int i = 1; i <= 10; i++) {
			float dd = d0 + (d1 - d0) * i / 10;
			send(t, MotionEvent.ACTION_MOVE, 2, props, cx - dd / 2, cx + dd / 2, cy);
			d.frames(1);
		}
		send(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, cx - d1 / 2, cx + d1 / 2, cy);
		send(t, MotionEvent.ACTION_UP, 1, props, cx - d1 / 2, cx + d1 / 2, cy);
		d.frames(4);
	}

	void send(long down, int action, int count, MotionEvent.PointerProperties[] props, float x0, float x1, float y) {
		MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		c[0].x = x0;
		c[0].y = y;
		c[1].x = x1;
		c[1].y = y;
		DeviceJobs.dispatch(d, MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, c, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
