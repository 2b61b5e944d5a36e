package device;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The launcher (test scope): starts TMEditor's MainActivity on the Robolectric device and performs the
 * device actions of a script, printing what is on the screen after each.
 *
 *   mvn -q test -Dtest=Device [-Ddevice.script=FILE] [-Ddevice.dir=target/device] [-Ddevice.size=1280x720]
 *
 * Script lines: tap X Y | tap "text, name or hint" | type TEXT | back | pick PATH (a path in the device storage;
 * "pick" alone cancels) | frames N | press X Y MS [X2 Y2] (finger down, held MS ms, moved to X2 Y2 when given, up) |
 * pinch D0 D1 (two fingers on the centre line, D0 apart, moved to D1 apart). Blank lines and lines starting with # are skipped.
 * The device folder holds the shared storage (storage/) and the app's prefs; delete it for a first run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.GraphicsShadow.class, DeviceHost.StageShadow.class, DeviceStorage.QueryShadow.class})
public class Device {
	@Test
	public void run() throws Exception {
		String[] size = System.getProperty("device.size", "1280x720").split("x");
		DeviceHost d = new DeviceHost(new File(System.getProperty("device.dir", "target/device")),
				Integer.parseInt(size[0]), Integer.parseInt(size[1])).start();
		System.out.println("== start\n" + d.screen());
		String script = System.getProperty("device.script");
		for (String line : script == null ? java.util.List.<String>of() : Files.readAllLines(new File(script).toPath())) {
			String l = line.trim(), arg = l.contains(" ") ? l.substring(l.indexOf(' ') + 1).trim() : "";
			if (l.isEmpty() || l.startsWith("#")) continue;
			switch (l.split(" ")[0]) {
				case "tap":
					if (arg.matches("-?[\\d.]+\\s+-?[\\d.]+")) d.tap(Float.parseFloat(arg.split("\\s+")[0]), Float.parseFloat(arg.split("\\s+")[1]));
					else d.tap(arg.replaceAll("^\"|\"$", ""));
					break;
				case "type": d.type(arg); break;
				case "back": d.back(); break;
				case "pick": d.pick(arg.isEmpty() ? null : arg); break;
				case "frames": d.frames(Integer.parseInt(arg)); break;
				case "press":
				case "pinch":
					float[] p = new float[5];
					String[] w = arg.split("\\s+");
					for (int i = 0; i < w.length; i++) p[i] = Float.parseFloat(w[i]);
					if (l.startsWith("pinch")) d.pinch(p[0], p[1]);
					else d.press(p[0], p[1], (int) p[2], w.length > 3 ? p[3] : p[0], w.length > 3 ? p[4] : p[1]);
					break;
				default: throw new IllegalArgumentException("unknown device action: " + l);
			}
			System.out.println("== " + l + "\n" + d.screen());
		}
		d.stop();
		System.out.println("== device storage (" + d.storage + ")");
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(d.storage.toPath())) {
			files.skip(1).forEach(p -> System.out.println(d.storage.toPath().relativize(p) + (p.toFile().isDirectory() ? "/" : "")));
		}
	}
}
