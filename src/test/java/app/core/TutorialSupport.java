package app.core;

import app.DeviceJobs;
import app.bytes.AppSettings;
import app.editor.MapState;
import app.effects.AnimatedRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import device.DeviceHost;
import java.io.File;

/** Shared setup of the tutorial tests: a started device with a working folder, and what the lesson shows. */
final class TutorialSupport {
	/** Starts the program with its working folder already chosen (a later start). */
	static DeviceHost start(File dir) throws Exception {
		// Choosing the folder before the start makes this a later start, not a first one.
		DeviceJobs.chooseWorkingFolder(dir);
		// MapState and AppSettings are static: a lesson of an earlier start in this process must not carry over
		MapState.instance.tutorial = null;
		AppSettings.instance.tutorialStarted = false;
		return DeviceJobs.start(dir);
	}

	/** Adds the 128x64 tileset image tiles.png (32x32 tiles) through the tileset menu, with the tutorial's message closed. */
	static void addTileset(DeviceHost d) throws Exception {
		// The file goes into the device storage, and the picker path below names the same place.
		writePng(new File(d.storage, "Documents/TMEditor/tiles.png"), 128, 64);
		DeviceJobs.addTileset(d, "/Documents/TMEditor/tiles.png");
		d.frames(5);
	}

	/** Holds a finger on the screen for half a second (the drag tools' long press), then lifts it. */
	static void longPress(DeviceHost d, float x, float y) throws Exception {
		// The finger goes down and lifts at the same point after 500 ms, so it is a long press and
		// not a drag.
		d.press(x, y, 500, x, y);
		d.frames(4);
	}

	/**
	 * Red is x*2 and green is y*4, so pixel (10, 5) is 0xff141400. Each channel stays within a
	 * byte only up to 128 pixels wide and 64 high.
	 */
	static void writePng(File f, int w, int h) throws Exception {
		DeviceJobs.writePng(f, w, h, (x, y) -> 0xff000000 | (x * 2) << 16 | (y * 4) << 8);
	}

	/** Help, Tutorials, then the lesson's button. */
	static void lesson(DeviceHost d, String button) throws Exception {
		// "12" is the help button.
		d.tap("12");
		d.tap("Tutorials");
		d.tap(button);
	}

	/** Creates a 20x15 map through main menu, Map, New map (with the tutorial's message closed first). */
	static void newMap(DeviceHost d, String name) throws Exception {
		DeviceJobs.newMap(d, name);
		d.frames(10);
	}

	/** The texts of the tutorial's message dialog at the bottom, or "" when none is shown. */
	static String message() {
		StringBuilder sb = new StringBuilder();
		for (Actor a : DeviceJobs.screen().stage.getActors()) {
			// Only visible actors named "tutorial" count, so a closed message reads as "".
			if ("tutorial".equals(a.getName()) && a.isVisible()) texts(a, sb);
		}
		// Trimming drops the newline left after the last label.
		return sb.toString().trim();
	}

	static void texts(Actor a, StringBuilder sb) {
		if (a instanceof Label) sb.append(((Label) a).getText()).append('\n');
		// Buttons are skipped so that a label such as "OK" never joins the message text.
		if (a instanceof Group && !(a instanceof TextButton)) for (Actor c : ((Group) a).getChildren()) texts(c, sb);
	}

	/** Whether the toolbar button with this id blinks. */
	static boolean blinking(String id) {
		return blinking((ImageButton) DeviceJobs.screen().buttonsByName.get(id));
	}

	/** Whether this button of the screen's stage (by name) blinks. */
	static boolean blinkingOnStage(String name) {
		return blinking((ImageButton) DeviceJobs.screen().stage.getRoot().findActor(name));
	}

	static boolean blinking(ImageButton b) {
		Object up = b.getStyle().up, down = b.getStyle().down;
		// If "up" is an animated drawable, its flag decides alone. Only otherwise is "down"
		// checked.
		return up instanceof AnimatedRegionDrawable ? ((AnimatedRegionDrawable) up).animated
				: down instanceof AnimatedRegionDrawable && ((AnimatedRegionDrawable) down).animated;
	}
}
