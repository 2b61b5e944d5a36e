package app.input;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.bytes.AppSettings;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector3;
import device.DeviceHost;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Test setup for map editing (P3): a device with a working folder, a new 15x10 map of 32px tiles made
 * through the main menu, a tileset added through the image picker from a 2x2-tile PNG in the device storage,
 * and touches (down/move/up, held, two fingers) on the map.
 */
final class EditingSupport {
	static final String ROOT = "content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3A";
	final DeviceHost d;
	long downTime;

	EditingSupport(File dir) throws Exception {
		freshSettings();
		new File(dir, "storage/TMEditor").mkdirs();
		Files.writeString(new File(dir, "ptme.properties").toPath(), "ard=s:" + ROOT + "\n");
		// a 64x64 image: four 32x32 tiles, red / blue on top, green / white below
		try (FileOutputStream out = new FileOutputStream(new File(dir, "storage/tiles.png"))) {
			out.write(png(64, 64, new int[]{0xff0000ff, 0x0000ffff, 0x00ff00ff, 0xffffffff}));
		}
		d = new DeviceHost(dir, 1280, 720).start();
	}

	/**
	 * The program keeps its tool and dialog flags in a static AppSettings that a new start of the activity does not reset
	 * (Robolectric runs the tests of a class in one sandbox): give each test the flags of a first start.
	 */
	static void freshSettings() throws Exception {
		java.lang.reflect.Constructor<AppSettings> c = AppSettings.class.getDeclaredConstructor();
		c.setAccessible(true);
		AppSettings fresh = c.newInstance();
		for (java.lang.reflect.Field f : AppSettings.class.getDeclaredFields()) {
			if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) f.set(AppSettings.instance, f.get(fresh));
		}
	}

	/** Main menu → Map → New map, named "m", default size; then Tileset menu → Add tileset → Browse → tiles.png → Apply. */
	EditingSupport mapWithTileset() throws Exception {
		d.tap("9");
		d.tap("Map");
		d.tap("New map");
		d.tap("Name");
		d.type("m");
		d.tap("Apply");
		d.frames(10);
		d.tap("6");
		d.tap("Add tileset");
		d.tap("Browse");
		d.pick("/tiles.png");
		d.tap("Apply");
		d.frames(10);
		d.screen();
		return this;
	}

	/** Shows the tileset palette ("7"), long-presses the given tiles (col, row pairs; each press toggles one tile) and hides it. */
	EditingSupport pickTiles(int... cells) throws InterruptedException {
		tool("7");
		for (int i = 0; i < cells.length; i += 2) {
			float[] p = paletteTile(cells[i], cells[i + 1]);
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

	static ObjectTileLayer layer() {
		return MapState.instance.layerGroup.getLayer(MapState.instance.layerGroup.currentIndex);
	}

	/** The global tile id in a map cell, 0 when empty. */
	static int tile(int col, int row) {
		TiledMapTileLayer.Cell c = layer().getCell(col, row);
		return c == null || c.getTile() == null ? 0 : c.getTile().getId();
	}

	/** The screen point (top-left origin, as touches are given) of the centre of a map cell. */
	static float[] cell(int col, int row) {
		MapEditor e = editor();
		Vector3 v = e.camera.project(new Vector3(e.bounds.x + (col + 0.5f) * e.tileWidth, e.bounds.y + (row + 0.5f) * e.tileHeight, 0));
		return new float[]{v.x, e.settings.screenHeight - v.y};
	}

	/** The screen point of the centre of a tile of the shown tileset palette (row 0 on top). */
	static float[] paletteTile(int col, int row) {
		TilesetPalette p = MapState.instance.palette;
		Vector3 v = p.camera.project(new Vector3(p.gridBounds.x + (col + 0.5f) * p.tileWidth,
				p.gridBounds.y + p.gridBounds.height - (row + 0.5f) * p.tileHeight, 0));
		return new float[]{v.x, editor().settings.screenHeight - v.y};
	}

	/** An actor's bounds on the screen: x, y (top left), width, height. */
	static float[] rectOf(com.badlogic.gdx.scenes.scene2d.Actor a) {
		com.badlogic.gdx.scenes.scene2d.Stage st = a.getStage();
		com.badlogic.gdx.math.Vector2 p = st.stageToScreenCoordinates(a.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(0, 0)));
		com.badlogic.gdx.math.Vector2 q = st.stageToScreenCoordinates(a.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(a.getWidth(), a.getHeight())));
		return new float[]{Math.min(p.x, q.x), Math.min(p.y, q.y), Math.abs(q.x - p.x), Math.abs(q.y - p.y)};
	}

	/** Taps a toolbar button by its id (strip buttons are named by tile ids too, so a plain tap by name may hit them). */
	void tool(String id) throws InterruptedException {
		float[] r = rectOf((com.badlogic.gdx.scenes.scene2d.Actor) ((app.editor2.MapEditorScreen) MapState.instance.host.screen).buttonsByName.get(id));
		d.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}

	void tapCell(int col, int row) throws InterruptedException {
		float[] p = cell(col, row);
		d.tap(p[0], p[1]);
	}

	View view() {
		return ((AndroidGraphics) d.activity.getGraphics()).getView();
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) downTime = t;
		MotionEvent e = MotionEvent.obtain(downTime, t, action, x, y, 0);
		view().dispatchTouchEvent(e);
		e.recycle();
	}

	void down(float[] p) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		d.frames(2);
	}

	/** Keeps the finger still for about ms milliseconds (frames run meanwhile). */
	void hold(int ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) d.frames(1);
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
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, c, 0, 0, 1, 1, 0, 0, 0, 0);
		view().dispatchTouchEvent(e);
		e.recycle();
	}

	/** A PNG of w x h made of four equal quadrants of the given RGBA colours. */
	static byte[] png(int w, int h, int[] rgba) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int c = rgba[(y < h / 2 ? 0 : 2) + (x < w / 2 ? 0 : 1)];
				raw.write(c >>> 24);
				raw.write(c >>> 16);
				raw.write(c >>> 8);
				raw.write(c);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream def = new DeflaterOutputStream(z)) {
			def.write(raw.toByteArray());
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		ihdr.write(new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 6, 0, 0, 0});
		chunk(png, "IHDR", ihdr.toByteArray());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
		byte[] t = type.getBytes("US-ASCII");
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long v = crc.getValue();
		out.write(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
	}
}
