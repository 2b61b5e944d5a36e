package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.cysato.app.android.MainActivity;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * Device stand-in (test scope): does what an Android device and its GL thread do for MainActivity under
 * Robolectric (../shared/host-recipe): GL20/GL10 stand-ins, libGDX's real natives, the GL thread's
 * setupGL/onSurfaceChanged/onDrawFrame frame pump with the main looper idled each frame, touches and keys
 * as Android events, answers to the system pickers from {@link DeviceStorage}, and a print of the screen.
 * The device keeps its data in one folder: storage/ (shared storage) and ptme.properties (the app's prefs).
 * Tests using it need {@code @Config(shadows = {DeviceHost.GraphicsShadow.class, DeviceHost.StageShadow.class,
 * DeviceStorage.QueryShadow.class})}.
 */
public final class DeviceHost {
	public final File dir, storage;
	public final int width, height;
	public MainActivity activity;
	AndroidGraphics graphics;
	GL10 gl10;
	IntentForResult picker;
	final StringBuilder started = new StringBuilder();
	int toasts;

	/** There is no EGL under Robolectric: AndroidGraphics' GL 2.0 check passes. */
	@Implements(AndroidGraphics.class)
	public static class GraphicsShadow {
		@Implementation
		protected boolean checkGL20() {
			// The real AndroidGraphics checks the EGL configuration for GL ES 2.0. In this stub
			// the check always passes.
			return true;
		}
	}

	/** Records the stages drawn in a frame: what is on the screen. */
	@Implements(Stage.class)
	public static class StageShadow {
		static final ArrayList<Stage> drawn = new ArrayList<>();
		@RealObject Stage real;

		@Implementation
		protected void draw() {
			if (!drawn.contains(real)) drawn.add(real);
			Reflector.reflector(StageDraw.class, real).draw();
		}
	}

	@ForType(Stage.class)
	interface StageDraw {
		@Direct
		void draw();
	}

	public DeviceHost(File dir, int width, int height) {
		this.dir = dir;
		this.storage = new File(dir, "storage");
		this.width = width;
		this.height = height;
	}

	/** GL stand-in: shaders compile, ids are handed out, everything else does nothing. */
	static Object gl(Class<?> type) {
		int[] ids = {0};
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
			String n = m.getName();
			// Every glGetString query answers "OpenGL ES 2.0", whatever name is asked, unlike a
			// real driver.
			if (n.equals("glGetString")) return "OpenGL ES 2.0";
			if (n.equals("glGetShaderiv") || n.equals("glGetProgramiv") || n.equals("glGetIntegerv")) {
				((java.nio.IntBuffer) a[2]).put(0, 1);
				return null;
			}
			// Ids count from 1 in each proxy and are never freed, so the GL20 and GL10 objects
			// hand out overlapping ids.
			if (n.startsWith("glCreate") || n.startsWith("glGen")) return ++ids[0];
			Class<?> r = m.getReturnType();
			// All other calls draw and check nothing: glGetError gives 0 and glIs* calls give
			// false, unlike real GL.
			return r == boolean.class ? false : r == int.class ? 0 : r == float.class ? 0f : r == String.class ? "" : null;
		});
	}

	/** Boots the device: storage, stored prefs, MainActivity, GL surface; then runs a few frames. */
	public DeviceHost start() throws Exception {
		new SharedLibraryLoader().load("gdx");
		DeviceStorage.register(storage);
		RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-" + (width > height ? "land" : "port") + "-mdpi");
		Properties stored = new Properties();
		File prefs = new File(dir, "ptme.properties");
		if (prefs.exists()) try (FileReader r = new FileReader(prefs)) {
			stored.load(r);
		}
		SharedPreferences.Editor editor = prefs().edit();
		for (String k : stored.stringPropertyNames()) {
			String v = stored.getProperty(k).substring(2);
			switch (stored.getProperty(k).charAt(0)) {
				case 'b': editor.putBoolean(k, Boolean.parseBoolean(v)); break;
				case 'i': editor.putInt(k, Integer.parseInt(v)); break;
				case 'l': editor.putLong(k, Long.parseLong(v)); break;
				case 'f': editor.putFloat(k, Float.parseFloat(v)); break;
				default: editor.putString(k, v);
			}
		}
		editor.commit();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		graphics = (AndroidGraphics) activity.getGraphics();
		GL20 gl = (GL20) gl(GL20.class);
		Field f = AndroidGraphics.class.getDeclaredField("gl20");
		f.setAccessible(true);
		f.set(graphics, gl);
		Gdx.gl = Gdx.gl20 = gl;
		gl10 = (GL10) gl(GL10.class);
		Method setup = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
		setup.setAccessible(true);
		setup.invoke(graphics, gl10);
		graphics.onSurfaceChanged(gl10, width, height); // the listener's create() and resize()
		frames(3);
		return this;
	}

	SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ptme", Context.MODE_PRIVATE);
	}

	/** Stores the app's prefs in the device folder, for the next start. */
	public void stop() throws IOException {
		Properties p = new Properties();
		for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
			Object v = e.getValue();
			p.setProperty(e.getKey(), (v instanceof Boolean ? "b:" : v instanceof Integer ? "i:" : v instanceof Long ? "l:" : v instanceof Float ? "f:" : "s:") + v);
		}
		try (FileWriter w = new FileWriter(new File(dir, "ptme.properties"))) {
			p.store(w, "TMEditor device: the app's preferences (ptme)");
		}
	}

	/** Runs n frames as the GL thread would (about 60 a second), with Android's main looper between them. */
	public void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			// Unlike a device, frames run only when called. The main looper's clock moves 16 ms
			// per frame, and nothing is drawn between calls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			StageShadow.drawn.clear();
			graphics.onDrawFrame(gl10);
			Thread.sleep(10); // the app's own threads get time, as on a device
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void tap(float x, float y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(3);
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		graphics.getView().dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * A finger down at (x, y), held for ms milliseconds while frames run (a long press: past 300), moved to (x2, y2)
	 * in four steps when that is another point, then up.
	 */
	public void press(float x, float y, int ms, float x2, float y2) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		long end = System.currentTimeMillis() + ms;
		do frames(1); while (System.currentTimeMillis() < end);
		for (int i = 1; i <= 4 && (x2 != x || y2 != y); i++) {
			touch(MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 4, y + (y2 - y) * i / 4);
			frames(2);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(6);
	}

	/** Two fingers on the screen's centre line, d0 apart around its centre, moved to d1 apart in ten steps, then lifted. */
	public void pinch(float d0, float d1) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		twoFingerTouch(t, MotionEvent.ACTION_DOWN, 1, d0);
		twoFingerTouch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, d0);
		frames(2);
		for (int i = 1; i <= 10; i++) {
			twoFingerTouch(t, MotionEvent.ACTION_MOVE, 2, d0 + (d1 - d0) * i / 10);
			frames(1);
		}
		twoFingerTouch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, d1);
		twoFingerTouch(t, MotionEvent.ACTION_UP, 1, d1);
		frames(4);
	}

	/** A touch event of the first count of two fingers, dist apart on the centre line. */
	void twoFingerTouch(long down, int action, int count, float dist) {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (int i = 0; i < 2; i++) {
			props[i].id = i;
			c[i].x = width / 2f + (i == 0 ? -dist : dist) / 2;
			c[i].y = height / 2f;
		}
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, c, 0, 0, 1, 1, 0, 0, 0, 0);
		graphics.getView().dispatchTouchEvent(e);
		e.recycle();
	}

	/** Taps a button of an Android dialog, else the topmost visible actor with this text, name or (text field) hint. */
	public void tap(String text) throws InterruptedException {
		for (Dialog d : dialogs()) {
			for (TextView v : texts(d.getWindow().getDecorView(), new ArrayList<>())) {
				if (v instanceof android.widget.Button && text.equalsIgnoreCase(v.getText().toString().trim())) {
					v.performClick();
					frames(3);
					return;
				}
			}
		}
		Actor found = null;
		java.util.List<Actor> shown = new ArrayList<>();
		for (Stage s : StageShadow.drawn) walk(s.getRoot(), new float[]{0, 0, width, height}, "", shown, null);
		for (Actor a : shown) {
			if (text.equals(a.getName()) || text.equals(text(a).trim()) || a instanceof TextField && text.equals(((TextField) a).getMessageText())) found = a;
		}
		if (found == null) throw new AssertionError("nothing on the screen to tap: " + text);
		float[] r = rect(found);
		tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}

	/** Types text as the soft keyboard sends it. */
	public void type(String text) throws InterruptedException {
		key(new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
		frames(3);
	}

	public void back() throws InterruptedException {
		key(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		key(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(3);
	}

	void key(KeyEvent e) {
		java.util.List<Dialog> open = dialogs();
		if (!open.isEmpty()) open.get(open.size() - 1).dispatchKeyEvent(e);
		else activity.dispatchKeyEvent(e);
	}

	/** Answers the open system picker: with the storage path (relative to the storage root), or cancels it if null. */
	public void pick(String path) throws Exception {
		drain();
		if (picker == null) throw new AssertionError("no picker is open");
		Intent request = picker.intent, result = new Intent();
		picker = null;
		if (path == null) {
			shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
			frames(3);
			return;
		}
		File f = new File(storage, path.replaceFirst("^/+", ""));
		String action = request.getAction(), a = DeviceStorage.AUTHORITY;
		result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(action)) {
			// Android 11 and later: the folder picker does not offer the root of the storage
			if (f.getCanonicalFile().equals(storage.getCanonicalFile())) throw new AssertionError("the folder picker does not allow the storage root: pick a folder in it");
			if (!f.isDirectory()) throw new AssertionError("no such folder in the device storage: " + path);
			result.setData(DocumentsContract.buildTreeDocumentUri(a, DeviceStorage.id(f)));
			result.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
		} else if (Intent.ACTION_CREATE_DOCUMENT.equals(action)) {
			String title = request.getStringExtra(Intent.EXTRA_TITLE);
			File parent = f.isDirectory() ? f : f.getParentFile();
			String type = request.getType() != null ? request.getType() : "application/octet-stream";
			// When the path is a folder, the request's title names the new document. Otherwise the
			// picked file's name is used, and the title is ignored.
			result.setData(DocumentsContract.createDocument(activity.getContentResolver(),
					DocumentsContract.buildDocumentUri(a, DeviceStorage.id(parent)), type, f.isDirectory() ? title : f.getName()));
		} else {
			if (!f.exists()) throw new AssertionError("no such document in the device storage: " + path);
			result.setData(DocumentsContract.buildDocumentUri(a, DeviceStorage.id(f)));
		}
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
		frames(3);
	}

	/** What is on the screen: visible actors, Android dialogs; toasts and activities started since the last call. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		for (Stage s : StageShadow.drawn) {
			sb.append("stage ").append((int) s.getWidth()).append('x').append((int) s.getHeight()).append('\n');
			walk(s.getRoot(), new float[]{0, 0, width, height}, "  ", new ArrayList<>(), sb);
		}
		for (Dialog d : dialogs()) {
			sb.append("android dialog:");
			for (TextView v : texts(d.getWindow().getDecorView(), new ArrayList<>())) {
				String t = v.getText().toString();
				if (!t.isEmpty()) sb.append(v instanceof android.widget.Button ? " [" + t + "]" : " \"" + t + "\"");
			}
			sb.append('\n');
		}
		java.util.List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			Toast t = shown.get(toasts);
			Object text = ReflectionHelpers.getField(Shadow.extract(t), "text");
			if (text == null && t.getView() != null) text = texts(t.getView(), new ArrayList<>()).toString();
			sb.append("toast: \"").append(text).append("\"\n");
		}
		drain();
		sb.append(started);
		started.setLength(0);
		if (picker != null) sb.append("picker open: ").append(picker.intent.getAction()).append('\n');
		return sb.toString();
	}

	/** Collects the activities started since the last call; a system picker among them waits for {@link #pick}. */
	void drain() {
		for (IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
			Intent i = r.intent;
			started.append("started: ").append(i.getAction()).append(i.getType() != null ? " type=" + i.getType() : "")
					.append(i.getData() != null ? " data=" + i.getData() : "")
					.append(i.hasExtra(Intent.EXTRA_TITLE) ? " title=" + i.getStringExtra(Intent.EXTRA_TITLE) : "")
					.append(r.requestCode >= 0 ? " (request " + r.requestCode + ")" : "").append('\n');
			String a = String.valueOf(i.getAction());
			if (a.equals(Intent.ACTION_OPEN_DOCUMENT_TREE) || a.equals(Intent.ACTION_OPEN_DOCUMENT)
					|| a.equals(Intent.ACTION_CREATE_DOCUMENT) || a.equals(Intent.ACTION_GET_CONTENT) || a.equals(Intent.ACTION_PICK)) picker = r;
		}
	}

	static java.util.List<Dialog> dialogs() {
		java.util.List<Dialog> open = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) open.add(d);
		return open;
	}

	static java.util.List<TextView> texts(View v, java.util.List<TextView> out) {
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView) out.add((TextView) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	static String text(Actor a) {
		if (a instanceof Window) return ((Window) a).getTitleLabel().getText().toString();
		if (a instanceof TextButton) return ((TextButton) a).getText().toString();
		if (a instanceof Label) return ((Label) a).getText().toString();
		if (a instanceof TextField) return ((TextField) a).getText();
		if (a instanceof SelectBox) return String.valueOf(((SelectBox<?>) a).getSelected());
		if (a instanceof List) return ((List<?>) a).getItems().toString(", ") + " | selected: " + ((List<?>) a).getSelected();
		return "";
	}

	/** Collects (and prints) the visible actors worth showing, in drawing order, that lie inside the screen and their scroll panes. */
	void walk(Actor a, float[] clip, String indent, java.util.List<Actor> out, StringBuilder sb) {
		if (!a.isVisible()) return;
		float[] r = rect(a);
		String name = a.getName() != null ? " #" + a.getName() : "", text = text(a);
		boolean inside = r[0] + r[2] >= clip[0] && r[0] <= clip[0] + clip[2] && r[1] + r[3] >= clip[1] && r[1] <= clip[1] + clip[3];
		if (inside && (a instanceof Window || a instanceof Button || a instanceof TextField || !name.isEmpty() || !text.isEmpty())) {
			out.add(a);
			Class<?> c = a.getClass();
			while (c.getSimpleName().isEmpty()) c = c.getSuperclass();
			if (sb != null) sb.append(indent).append(c.getSimpleName()).append(text.isEmpty() && !(a instanceof Window) ? "" : " \"" + text + "\"").append(name)
					.append(a instanceof TextField && text.isEmpty() ? " (hint \"" + ((TextField) a).getMessageText() + "\")" : "")
					.append(a instanceof Button && ((Button) a).isChecked() ? " checked" : "")
					.append(String.format(" @%.0f,%.0f %.0fx%.0f", r[0], r[1], r[2], r[3])).append('\n');
			indent += "  ";
		}
		if (a instanceof TextButton || a instanceof SelectBox) return; // their text is shown
		if (a instanceof ScrollPane) clip = new float[]{Math.max(clip[0], r[0]), Math.max(clip[1], r[1]),
				Math.min(clip[0] + clip[2], r[0] + r[2]) - Math.max(clip[0], r[0]), Math.min(clip[1] + clip[3], r[1] + r[3]) - Math.max(clip[1], r[1])};
		if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) {
			if (!(a instanceof Window && c == ((Window) a).getTitleTable())) walk(c, clip, indent, out, sb);
		}
	}

	/** The actor's bounds on the screen: x, y (top left, as touches use them), width, height. */
	static float[] rect(Actor a) {
		Stage s = a.getStage();
		Vector2 p = s.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(0, 0)));
		Vector2 q = s.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth(), a.getHeight())));
		return new float[]{Math.min(p.x, q.x), Math.min(p.y, q.y), Math.abs(q.x - p.x), Math.abs(q.y - p.y)};
	}
}
