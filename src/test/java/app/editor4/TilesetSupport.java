package app.editor4;

import android.os.SystemClock;
import android.view.MotionEvent;
import app.bytes.AppSettings;
import app.editor.MapState;
import app.editor2.MapEditorScreen;
import app.input.TilesetPalette;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import device.DeviceHost;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Shared setup of the tileset tests: a device with a new map made through the program, and small PNGs in its project folder. */
final class TilesetSupport {
	static final String ROOT = "content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3A";

	private TilesetSupport() {
	}

	/** Starts the program with the working folder chosen and makes a new 15x10 map of 32x32 tiles ("Main menu" > Map > New map). */
	static DeviceHost startWithMap(File root) throws Exception {
		freshSettings();
		new File(root, "storage/TMEditor").mkdirs();
		Files.writeString(new File(root, "ptme.properties").toPath(), "ard=s:" + ROOT + "\n");
		DeviceHost d = new DeviceHost(root, 1280, 720).start();
		d.tap("9");
		d.tap("Map");
		d.tap("New map");
		d.tap("Name");
		d.type("m");
		d.tap("Apply");
		d.frames(20);
		return d;
	}

	/**
	 * The app keeps its flags in a static AppSettings that a new start doesn't reset; Robolectric reuses the
	 * sandbox for the tests of a class, so a dialog flag left set by one test would refuse a button in the next.
	 */
	static void freshSettings() throws Exception {
		Constructor<AppSettings> c = AppSettings.class.getDeclaredConstructor();
		c.setAccessible(true);
		AppSettings fresh = c.newInstance();
		for (Field f : AppSettings.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers())) continue;
			f.setAccessible(true);
			f.set(AppSettings.instance, f.get(fresh));
		}
	}

	/** The folder of the project made by {@link #startWithMap}. */
	static File projectDir(DeviceHost d) {
		File[] dirs = new File(d.storage, "TMEditor").listFiles(f -> f.isDirectory() && f.getName().startsWith("m_"));
		return dirs[0];
	}

	/** Writes a PNG of w x h pixels whose 32x32 cells have distinct colours, into the project folder (sub path allowed). */
	static File png(DeviceHost d, String path, int w, int h) throws IOException {
		File f = new File(projectDir(d), path);
		f.getParentFile().mkdirs();
		byte[] raw = new byte[h * (1 + w * 4)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				int cell = x / 32 + y / 32 * 8;
				raw[i++] = (byte) (cell * 30);
				raw[i++] = (byte) (255 - cell * 20);
				raw[i++] = (byte) (x * 2);
				raw[i++] = (byte) 255;
			}
		}
		Deflater z = new Deflater();
		z.setInput(raw);
		z.finish();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!z.finished()) zipped.write(buf, 0, z.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream hdr = new ByteArrayOutputStream();
		DataOutputStream h2 = new DataOutputStream(hdr);
		h2.writeInt(w);
		h2.writeInt(h);
		h2.write(new byte[]{8, 6, 0, 0, 0});
		chunk(o, "IHDR", hdr.toByteArray());
		chunk(o, "IDAT", zipped.toByteArray());
		chunk(o, "IEND", new byte[0]);
		Files.write(f.toPath(), out.toByteArray());
		return f;
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		o.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt((int) crc.getValue());
	}

	/** Tileset menu ("6") > Add tileset > Browse > the image (a path in the project folder) > Apply, with the map's tile size. */
	static void addTileset(DeviceHost d, String path) throws Exception {
		d.tap("6");
		d.tap("Add tileset");
		d.tap("Browse");
		d.pick("TMEditor/" + projectDir(d).getName() + "/" + path);
		d.tap("Apply");
		d.frames(5);
	}

	/** A finger down at (x, y), held for n ms (a long press: past 300), optionally moved to (x2, y2), then up. */
	static void press(DeviceHost d, float x, float y, int n, float x2, float y2) throws InterruptedException {
		touch(d, MotionEvent.ACTION_DOWN, x, y);
		long until = System.currentTimeMillis() + n;
		while (System.currentTimeMillis() < until) d.frames(1);
		for (int i = 1; i <= 4 && (x2 != x || y2 != y); i++) {
			touch(d, MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 4, y + (y2 - y) * i / 4);
			d.frames(2);
		}
		touch(d, MotionEvent.ACTION_UP, x2, y2);
		d.frames(3);
	}

	private static void touch(DeviceHost d, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		((AndroidGraphics) d.activity.getGraphics()).getView().dispatchTouchEvent(e);
		e.recycle();
	}

	/** Taps an actor of the editor's stage by its middle. */
	static void tapActor(DeviceHost d, Actor a) throws InterruptedException {
		Vector2 p = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
		d.tap(p.x, p.y);
	}

	/** Taps the row showing this item in the list of the topmost open dialog. */
	static void tapListItem(DeviceHost d, String item) throws InterruptedException {
		List<?> found = null;
		for (Actor a : ((MapEditorScreen) MapState.instance.host.screen).stage.getActors()) {
			if (a instanceof Group) for (List<?> l : lists((Group) a, new java.util.ArrayList<>())) if (((List) l).getItems().indexOf(item, false) >= 0) found = l;
		}
		if (found == null) throw new AssertionError("no list with " + item);
		int i = ((List) found).getItems().indexOf(item, false);
		float y = found.getHeight() - (i + 0.5f) * found.getItemHeight();
		Vector2 p = found.getStage().stageToScreenCoordinates(found.localToStageCoordinates(new Vector2(found.getWidth() / 2, y)));
		d.tap(p.x, p.y);
	}

	private static java.util.List<List<?>> lists(Group g, java.util.List<List<?>> out) {
		for (Actor a : g.getChildren()) {
			if (a instanceof List) out.add((List<?>) a);
			else if (a instanceof Group) lists((Group) a, out);
		}
		return out;
	}

	/** Taps the n-th text field of the topmost dialog and types the text there. */
	static void typeInto(DeviceHost d, int n, String text) throws InterruptedException {
		Actor top = null;
		for (Actor a : ((MapEditorScreen) MapState.instance.host.screen).stage.getActors()) if (a instanceof Dialog && a.isVisible()) top = a;
		java.util.List<TextField> fields = new java.util.ArrayList<>();
		collect((Group) top, fields);
		tapActor(d, fields.get(n));
		d.type(text);
	}

	private static void collect(Group g, java.util.List<TextField> out) {
		for (Actor a : g.getChildren()) {
			if (a instanceof TextField) out.add((TextField) a);
			else if (a instanceof Group) collect((Group) a, out);
		}
	}

	/** Taps a field of a dialog (by its actor name), which opens the "Change value" popup, types the value there and confirms. */
	static void enterValue(DeviceHost d, String field, String value) throws InterruptedException {
		d.tap(field);
		typeInto(d, 0, value);
		d.tap("OK");
	}

	/** Where tile i (0 = top left) of the shown palette tileset is on the screen (touch coordinates). */
	static float[] tileOnScreen(DeviceHost d, int i) {
		TilesetPalette p = MapState.instance.palette;
		int columns = (int) (p.gridBounds.width / p.tileWidth);
		float x = p.gridBounds.x + (i % columns + 0.5f) * p.tileWidth;
		float y = p.gridBounds.y + p.gridBounds.height - (i / columns + 0.5f) * p.tileHeight;
		Vector3 v = p.camera.project(new Vector3(x, y, 0));
		return new float[]{v.x, d.height - v.y};
	}
}
