package app.input;

import app.DeviceJobs;
import app.bytes.MapUtil;
import app.editor.MapState;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.utils.ArrayMap;
import device.DeviceHost;
import java.io.File;

/**
 * Test setup for the object-layer jobs (P4): a started device with a working folder, a new 15x10 map of 32px
 * tiles made through the main menu, an object layer added through the layers dialog, and taps on map points.
 */
final class ObjectsSupport {
	private ObjectsSupport() {
	}

	/** A device with the working folder chosen, a new map and a current object layer. */
	static DeviceHost objectLayer(File dir) throws Exception {
		DeviceHost d = DeviceJobs.startWithWorkingFolder(dir);
		DeviceJobs.newMap(d, "objects");
		addObjectLayer(d);
		return d;
	}

	/** Layers dialog ("8") → Add → Object layer → OK; then makes the new (second) layer current and closes the dialog. */
	static void addObjectLayer(DeviceHost d) throws Exception {
		d.tap("8");
		d.tap("Add");
		// The fixed tap point depends on the dialog's layout at the device size that DeviceJobs
		// starts with.
		d.tap(640, 125); // "Object layer", the second row of the type list
		d.tap("OK");
		// get() throws NoSuchElementException when no CheckBox named "1" is on the stage, so the
		// setup fails there.
		DeviceJobs.tapActor(d, DeviceJobs.actors(DeviceJobs.stage().getRoot(), CheckBox.class).stream().filter(c -> "1".equals(c.getName())).findFirst().get()); // the current-layer box of the new layer
		d.tap("OK");
		// screen() is called here so the toasts and started activities from this setup do not show
		// up in the test's first screen().
		d.screen();
	}

	static MapObject object(int i) {
		return DeviceJobs.currentLayer().objects.get(i);
	}

	static ArrayMap properties(MapObject o) {
		return MapUtil.getPropertyMap(o);
	}

	/** Drags a finger on the map from one world point to another. */
	static void drag(DeviceHost d, float x0, float y0, float x1, float y1) throws Exception {
		Vector3 p = MapState.instance.editor.camera.project(new Vector3(x0, y0, 0)), q = MapState.instance.editor.camera.project(new Vector3(x1, y1, 0));
		// project() gives y counted up from the bottom, but touches count y down from the top,
		// hence height - y. A hold of 0 ms stays below the 300 ms long press.
		d.press(p.x, d.height - p.y, 0, q.x, d.height - q.y);
	}

	/** Taps the map at a world point (map pixels, y up; the map spans x 74..554, y 0..320). */
	static void tapMap(DeviceHost d, float x, float y) throws Exception {
		Vector3 p = MapState.instance.editor.camera.project(new Vector3(x, y, 0));
		// Same y flip as in drag.
		d.tap(p.x, d.height - p.y);
	}
}
