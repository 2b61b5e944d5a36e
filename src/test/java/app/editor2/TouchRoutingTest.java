package app.editor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import app.bytes.AppSettings;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.input.MapEditor;
import app.input.TilesetPalette;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import device.DeviceHost;
import device.DeviceStorage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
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
	static final String ROOT = "content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3A";

	@Rule
	public TemporaryFolder device = new TemporaryFolder();

	DeviceHost d;

	/** The flags live in a static AppSettings that a new start doesn't reset: give each test those of a first start. */
	static void freshSettings() throws Exception {
		java.lang.reflect.Constructor<AppSettings> c = AppSettings.class.getDeclaredConstructor();
		c.setAccessible(true);
		AppSettings fresh = c.newInstance();
		for (java.lang.reflect.Field f : AppSettings.class.getDeclaredFields()) {
			if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) f.set(AppSettings.instance, f.get(fresh));
		}
	}

	/** Main menu > Map > New map "m"; Tileset menu > Add tileset > Browse > tiles.png > Apply. */
	void start() throws Exception {
		freshSettings();
		File dir = device.getRoot();
		new File(dir, "storage/TMEditor").mkdirs();
		Files.writeString(new File(dir, "ptme.properties").toPath(), "ard=s:" + ROOT + "\n");
		Files.write(new File(dir, "storage/tiles.png").toPath(), png(64, 64));
		d = new DeviceHost(dir, 1280, 720).start();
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
	}

	static MapEditorScreen screen() {
		return (MapEditorScreen) MapState.instance.host.screen;
	}

	/** Taps a toolbar button by its id. */
	void tool(String id) throws InterruptedException {
		Actor a = (Actor) screen().buttonsByName.get(id);
		Vector2 p = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
		d.tap(p.x, p.y);
	}

	/** Picks tile (0, 0) of the palette with a long press. */
	void pickTile() throws InterruptedException {
		tool("7");
		TilesetPalette p = MapState.instance.palette;
		Vector3 v = p.camera.project(new Vector3(p.gridBounds.x + 0.5f * p.tileWidth, p.gridBounds.y + p.gridBounds.height - 0.5f * p.tileHeight, 0));
		float x = v.x, y = d.height - v.y;
		touch(MotionEvent.ACTION_DOWN, x, y);
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) d.frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		d.frames(6);
		tool("7");
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		((AndroidGraphics) d.activity.getGraphics()).getView().dispatchTouchEvent(e);
		e.recycle();
	}

	/** How many cells of the current layer hold a tile. */
	static int painted() {
		ObjectTileLayer l = MapState.instance.layerGroup.getLayer(MapState.instance.layerGroup.currentIndex);
		int n = 0;
		for (int x = 0; x < l.getWidth(); x++)
			for (int y = 0; y < l.getHeight(); y++) {
				TiledMapTileLayer.Cell c = l.getCell(x, y);
				if (c != null && c.getTile() != null) n++;
			}
		return n;
	}

	/** The names of the stage's actors named "dialog" (the app's dialogs). */
	static String dialogs() {
		StringBuilder sb = new StringBuilder();
		for (Actor a : screen().stage.getActors()) if ("dialog".equals(a.getName())) sb.append(a.getName()).append(" ");
		return sb.toString();
	}

	/** Taps the middle of a map cell (row 0 at the bottom). */
	void tapCell(int col, int row) throws InterruptedException {
		MapEditor e = MapState.instance.editor;
		Vector3 v = e.camera.project(new Vector3(e.bounds.x + (col + 0.5f) * e.tileWidth, e.bounds.y + (row + 0.5f) * e.tileHeight, 0));
		d.tap(v.x, d.height - v.y);
	}

	@Test
	public void aTapOnAnOpenDialogGoesToTheDialogNotToTheMapUnderIt() throws Exception {
		start();
		pickTile();
		tapCell(5, 5);
		assertEquals(1, painted()); // with a tile picked a tap paints
		d.tap("6");
		d.tap("Add tileset"); // a full-screen dialog over the map
		assertTrue(AppSettings.instance.textOpen);
		d.tap("Cancel");
		assertEquals("", dialogs());
		assertEquals(1, painted()); // the tap closed the dialog and painted nothing under the button
		tapCell(6, 5);
		assertEquals(2, painted()); // closed, the map takes taps again
	}

	@Test
	public void backClosesTheOpenDialogsThenThePaletteThenAsksToExit() throws Exception {
		start();
		tool("8");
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
		tool("7");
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
		assertTrue(d.activity.isFinishing());
	}

	/** A w x h PNG of four coloured quadrants (the 2x2-tile tileset). */
	static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(x < w / 2 ? 255 : 0);
				raw.write(y < h / 2 ? 255 : 0);
				raw.write(0);
				raw.write(255);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream def = new DeflaterOutputStream(z)) {
			def.write(raw.toByteArray());
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 6, 0, 0, 0});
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
