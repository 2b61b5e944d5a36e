package app.core;

import android.os.SystemClock;
import android.view.MotionEvent;
import app.bytes.AppSettings;
import app.editor.MapState;
import app.editor2.MapEditorScreen;
import app.effects.AnimatedRegionDrawable;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import device.DeviceHost;
import java.io.File;
import java.nio.file.Files;

/** Shared setup of the tutorial tests: a started device with a working folder, and what the lesson shows. */
final class TutorialSupport {
	static final String ROOT = "content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3A";

	/** Starts the program with its working folder already chosen (a later start). */
	static DeviceHost start(File dir) throws Exception {
		new File(dir, "storage/TMEditor").mkdirs();
		Files.writeString(new File(dir, "ptme.properties").toPath(), "ard=s:" + ROOT + "\n");
		// MapState and AppSettings are static: a lesson of an earlier start in this process must not carry over
		MapState.instance.spatialAudio = null;
		AppSettings.instance.tutorialStarted = false;
		return new DeviceHost(dir, 1280, 720).start();
	}

	/** Adds the 128x64 tileset image tiles.png (32x32 tiles) through the tileset menu, with the tutorial's message closed. */
	static void addTileset(DeviceHost d) throws Exception {
		writePng(new File(d.storage, "TMEditor/tiles.png"), 128, 64);
		d.tap("6");
		d.tap("Add tileset");
		d.tap("Browse");
		d.pick("/TMEditor/tiles.png");
		d.tap("Apply");
		d.frames(5);
	}

	/** Holds a finger on the screen for half a second (the drag tools' long press), then lifts it. */
	static void longPress(DeviceHost d, float x, float y) throws Exception {
		touch(d, MotionEvent.ACTION_DOWN, x, y);
		for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) d.frames(1);
		touch(d, MotionEvent.ACTION_UP, x, y);
		d.frames(10);
	}

	static void touch(DeviceHost d, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		((AndroidGraphics) d.activity.getGraphics()).getView().dispatchTouchEvent(e);
		e.recycle();
	}

	static void writePng(File f, int w, int h) throws Exception {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, 0xff000000 | (x * 2) << 16 | (y * 4) << 8);
		javax.imageio.ImageIO.write(image, "png", f);
	}

	/** Help, Tutorials, then the lesson's button. */
	static void lesson(DeviceHost d, String button) throws Exception {
		d.tap("12");
		d.tap("Tutorials");
		d.tap(button);
	}

	/** Creates a 20x15 map through main menu, Map, New map (with the tutorial's message closed first). */
	static void newMap(DeviceHost d, String name) throws Exception {
		d.tap("9");
		d.tap("Map");
		d.tap("New map");
		d.tap("Name");
		d.type(name);
		d.tap("Apply");
		d.frames(10);
	}

	/** The texts of the tutorial's message dialog at the bottom, or "" when none is shown. */
	static String message() {
		StringBuilder sb = new StringBuilder();
		for (Actor a : ((MapEditorScreen) MapState.instance.host.screen).stage.getActors()) {
			if ("tutorial".equals(a.getName()) && a.isVisible()) texts(a, sb);
		}
		return sb.toString().trim();
	}

	static void texts(Actor a, StringBuilder sb) {
		if (a instanceof Label) sb.append(((Label) a).getText()).append('\n');
		if (a instanceof Group && !(a instanceof TextButton)) for (Actor c : ((Group) a).getChildren()) texts(c, sb);
	}

	/** Whether the toolbar button with this id blinks. */
	static boolean blinking(String id) {
		return blinking((ImageButton) ((MapEditorScreen) MapState.instance.host.screen).buttonsByName.get(id));
	}

	/** Whether this button of the screen's stage (by name) blinks. */
	static boolean blinkingOnStage(String name) {
		return blinking((ImageButton) ((MapEditorScreen) MapState.instance.host.screen).stage.getRoot().findActor(name));
	}

	static boolean blinking(ImageButton b) {
		Object up = b.getStyle().up, down = b.getStyle().down;
		return up instanceof AnimatedRegionDrawable ? ((AnimatedRegionDrawable) up).animated
				: down instanceof AnimatedRegionDrawable && ((AnimatedRegionDrawable) down).animated;
	}
}
