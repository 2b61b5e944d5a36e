package app.export;

import app.DeviceJobs;
import app.bytes.MapUtil;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.ArrayMap;
import device.DeviceHost;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Iterator;
import java.util.TreeMap;

/** Shared setup for {@link MapLifecycleTest}: a device whose working folder is chosen, a Tiled-made project, UI and map helpers. */
final class MapLifecycleSupport {
	/**
	 * %2F is an encoded "/", so this is the root followed by "/TMEditor", in the form the prefs
	 * store paths.
	 */
	static final String PRD = DeviceJobs.ROOT + "%2FTMEditor";
	/** The project TMEditor/Proj/map.tmx as Tiled writes it: 20x12 map, an embedded tileset, a tile layer and an object layer. */
	static final String MAP_TMX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<map version=\"1.0\" orientation=\"orthogonal\" renderorder=\"right-down\" width=\"20\" height=\"12\" tilewidth=\"32\" tileheight=\"32\" nextlayerid=\"3\" nextobjectid=\"5\">\n"
			+ " <properties>\n  <property name=\"author\" value=\"me\"/>\n </properties>\n"
			+ " <tileset firstgid=\"1\" name=\"tiles\" tilewidth=\"32\" tileheight=\"32\" tilecount=\"2\" columns=\"2\">\n"
			+ "  <image source=\"tiles.png\" width=\"64\" height=\"32\"/>\n"
			+ "  <tile id=\"1\">\n   <properties>\n    <property name=\"solid\" type=\"bool\" value=\"true\"/>\n    <property name=\"kind\" value=\"rock &amp; roll\"/>\n   </properties>\n  </tile>\n"
			+ " </tileset>\n"
			+ " <layer id=\"1\" name=\"Ground\" width=\"20\" height=\"12\" opacity=\"0.5\">\n"
			+ "  <properties>\n   <property name=\"speed\" type=\"int\" value=\"3\"/>\n  </properties>\n"
			+ "  <data encoding=\"csv\">\n" + csv() + "</data>\n </layer>\n"
			+ " <objectgroup id=\"2\" name=\"Things\">\n"
			+ "  <object id=\"1\" name=\"box &amp; co\" type=\"crate\" x=\"32\" y=\"64\" width=\"64\" height=\"32\">\n"
			+ "   <properties>\n    <property name=\"weight\" value=\"&quot;heavy&quot; &lt;1t&gt;\"/>\n   </properties>\n  </object>\n"
			+ "  <object id=\"2\" x=\"100\" y=\"50\">\n   <point/>\n  </object>\n"
			+ "  <object id=\"3\" x=\"200\" y=\"100\" width=\"40\" height=\"20\">\n   <ellipse/>\n  </object>\n"
			+ "  <object id=\"4\" x=\"600\" y=\"40\">\n   <polygon points=\"0,0 32,0 32,32\"/>\n  </object>\n"
			+ " </objectgroup>\n</map>\n";

	private MapLifecycleSupport() {
	}

	/** Ground's cells: tile 1 at the top left, tile 2 at the top right and the bottom right, tile 1 at column 3 of row 5. */
	static String csv() {
		StringBuilder sb = new StringBuilder();
		for (int y = 0; y < 12; y++) {
			for (int x = 0; x < 20; x++) {
				// Cells (0,0) and (3,5) get 1, cells (19,0) and (19,11) get 2, all others 0.
				int gid = x == 0 && y == 0 || x == 3 && y == 5 ? 1 : x == 19 && (y == 0 || y == 11) ? 2 : 0;
				// Only the very last cell has no comma. Other rows end in ",\n", so tests remove
				// those commas with replace(",\n", "\n") before comparing with the editor's rows.
				sb.append(gid).append(x == 19 && y == 11 ? "" : ",");
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/** Writes the Tiled project TMEditor/Proj (map.tmx, tiles.png: a 64x32 image of two 32x32 tiles, red and blue) into the device storage; returns the map file. */
	static File project(File dir) throws Exception {
		File proj = new File(dir, "storage/Documents/TMEditor/Proj");
		// The left 32 px (tile 1) are red and the right 32 px (tile 2) blue.
		DeviceJobs.writePng(new File(proj, "tiles.png"), 64, 32, (x, y) -> x < 32 ? 0xffff0000 : 0xff0000ff);
		File map = new File(proj, "map.tmx");
		Files.writeString(map.toPath(), MAP_TMX);
		return map;
	}

	/** A device at a later start: the working folder (Documents, holding TMEditor/) is chosen; extra prefs as "key=s:value" lines. */
	static DeviceHost device(File dir, String... prefs) throws Exception {
		return DeviceJobs.startWithWorkingFolder(dir, prefs);
	}

	/** Opens a project file through toolbar "11" and the document picker. */
	static void open(DeviceHost d, String path) throws Exception {
		DeviceJobs.openMap(d, path);
		d.frames(5);
	}

	/** Opens a project file as {@link #open} does; a load still running after 20 s (a parser loop that never ends) is stopped, failing the test. */
	@SuppressWarnings({"deprecation", "removal"})
	static void openWithin20s(DeviceHost d, String path) throws Exception {
		Thread test = Thread.currentThread();
		java.util.concurrent.atomic.AtomicBoolean late = new java.util.concurrent.atomic.AtomicBoolean();
		// A daemon timer, so it never keeps the JVM alive.
		java.util.Timer timer = new java.util.Timer(true);
		timer.schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				late.set(true);
				// Stops the test thread from the timer thread. The throwable it raises still runs
				// the finally below.
				test.stop();
			}
		}, 20_000);
		try {
			open(d, path);
		} finally {
			// Cancelled on every path, so a timely open is never stopped later.
			timer.cancel();
			// Throwing here replaces whatever stop raised with a failure that names the file.
			if (late.get()) throw new AssertionError("the open of " + path + " ran past 20 s");
		}
	}

	/** Saves through toolbar "10": the tile-data format (0 XML .. 4 Base64-zlib), OK, and the place picked in the document
	 * picker; returns what was shown until the save (a background thread) showed its message or dialog. */
	static String saveAs(DeviceHost d, int format, String path) throws Exception {
		d.tap("10");
		// The format select box shows "XML" until a format is chosen. format is the index in its
		// list.
		choose(d, "XML", format);
		d.tap("OK");
		d.pick(path);
		// A save reports either a toast or an Android dialog, so both end the wait.
		return waitFor(d, "toast: ", "android dialog: ");
	}

	/** Runs frames until the screen shows one of these texts (a background job's message), at most about 5 s; returns what was shown. */
	static String waitFor(DeviceHost d, String... texts) throws Exception {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 200; i++) {
			d.frames(1);
			// Drops the stage dump lines (starting with "stage" or two spaces), so only messages
			// can match the texts.
			shown.append(d.screen().replaceAll("(?m)^(stage|  ).*\n", ""));
			// Checked after every frame, so it returns as soon as one text appears.
			for (String t : texts) if (shown.indexOf(t) >= 0) return shown.toString();
		}
		return shown.toString();
	}

	/** Opens the select box showing this item and taps the item at this index in its drop-down list. */
	static void choose(DeviceHost d, String shown, int index) throws Exception {
		d.tap(shown);
		List<?> list = null;
		// If several drop-downs are on the stage, the last one wins. With none, list stays null.
		for (Actor a : DeviceJobs.stage().getActors()) if (a instanceof SelectBox.SelectBoxScrollPane) list = ((SelectBox.SelectBoxScrollPane<?>) a).getList();
		DeviceJobs.tapListRow(d, list, index);
		// Tapping again before the fade ends would hit the fading list.
		d.frames(20); // the list fades out
	}

	/** Taps the (first) text field of the topmost dialog, as a user does before typing into it. */
	static void tapDialogField(DeviceHost d) throws Exception {
		// An empty text only taps, without typing.
		typeInto(d, 0, "");
	}

	/** Taps the n-th text field of the topmost dialog and types this text (a "\b" deletes a character). */
	static void typeInto(DeviceHost d, int n, String text) throws Exception {
		Dialog top = null;
		// The stage draws its last actor on top, so the last Dialog is the topmost one.
		for (Actor a : DeviceJobs.stage().getActors()) if (a instanceof Dialog) top = (Dialog) a;
		TextField field = DeviceJobs.actors(top, TextField.class).get(n);
		// Taps 2 px inside the right edge, so the cursor lands after the existing text and a "\b"
		// deletes its last character.
		DeviceJobs.tapAt(d, field, field.getWidth() - 2, field.getHeight() / 2);
		if (!text.isEmpty()) d.type(text);
	}

	/** The gids of the first tile layer of a TMX file, decoded as Tiled reads them (XML, CSV, Base64 of little-endian
	 * uint32, optionally gzip or zlib), 20 to a row like {@link #csv()}. */
	static String fileGids(String tmx) throws IOException {
		// Only the first <data> element is read. DOTALL lets the body span lines, and the
		// non-greedy group stops at the first </data>.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<data([^>]*)>(.*?)</data>", java.util.regex.Pattern.DOTALL).matcher(tmx);
		// null when the file has no <data> element.
		if (!m.find()) return null;
		String attrs = m.group(1), body = m.group(2).trim();
		java.util.List<Long> gids = new java.util.ArrayList<>();
		// A bare <data> means XML tile elements.
		if (attrs.isEmpty()) {
			java.util.regex.Matcher t = java.util.regex.Pattern.compile("<tile gid=\"(\\d+)\"/>").matcher(body);
			while (t.find()) gids.add(Long.parseLong(t.group(1)));
		} else if (attrs.contains("csv")) {
			for (String g : body.split("[,\\s]+")) gids.add(Long.parseLong(g));
		} else {
			java.io.InputStream in = new java.io.ByteArrayInputStream(Base64.getDecoder().decode(body));
			if (attrs.contains("gzip")) in = new java.util.zip.GZIPInputStream(in);
			// Applied after the Base64 decoding, matching the "compression" attribute.
			if (attrs.contains("zlib")) in = new java.util.zip.InflaterInputStream(in);
			java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(in.readAllBytes()).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			while (b.remaining() >= 4) gids.add(b.getInt() & 0xffffffffL);
		}
		StringBuilder sb = new StringBuilder();
		// A line break after every 20th gid. For 240 gids this gives the same text as csv().
		for (int i = 0; i < gids.size(); i++) sb.append(gids.get(i)).append(i + 1 == gids.size() ? "" : ",").append(i % 20 == 19 ? "\n" : "");
		return sb.toString();
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static String pref(String key) {
		// Reads the "ptme" preferences. A missing key gives "".
		return Gdx.app.getPreferences("ptme").getString(key, "");
	}

	/** The gids of a tile layer, top row first, as a TMX file lists them. */
	static String gids(ObjectTileLayer layer) {
		StringBuilder sb = new StringBuilder();
		// Walks y downward because the layer counts rows from the bottom. Row height - 1 is the
		// file's top row.
		for (int y = layer.getHeight() - 1; y >= 0; y--) {
			for (int x = 0; x < layer.getWidth(); x++) {
				// Rows have no trailing comma, unlike csv().
				sb.append(DeviceJobs.tileId(layer, x, y)).append(x + 1 < layer.getWidth() ? "," : "");
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/** Properties sorted by name, numbers as floats (a file holds "32", "32.0" or none for the same value). */
	static String props(MapProperties p) {
		// Sorted keys keep the text comparable between loads.
		TreeMap<String, Object> m = new TreeMap<>();
		for (Iterator<String> k = p.getKeys(); k.hasNext(); ) {
			String key = k.next();
			// An int 3 and a float 3.0 both print as 3.0.
			m.put(key, p.get(key) instanceof Number ? ((Number) p.get(key)).floatValue() : p.get(key));
		}
		return m.toString();
	}

	static String props(ArrayMap<?, ?> a) {
		MapProperties p = new MapProperties();
		// A null map prints as {}.
		if (a != null) for (int i = 0; i < a.size; i++) p.put(String.valueOf(a.getKeyAt(i)), a.getValueAt(i));
		return props(p);
	}

	/** What the editor holds of the map: size, custom properties, tilesets, layers with their cells and objects. */
	static String map() {
		MapState s = MapState.instance;
		StringBuilder sb = new StringBuilder("map " + s.mapProperties.get("mapWidth") + "x" + s.mapProperties.get("mapHeight")
				+ " tiles " + s.mapProperties.get("tileWidth") + "x" + s.mapProperties.get("tileHeight") + " props " + s.customProperties.b + "\n");
		for (String name : s.tilesets.getNames()) {
			sb.append("tileset ").append(name).append(" firstgid ").append(s.tilesets.getFirstId(name)).append(" tiles ")
					.append(s.tilesets.getTileCount(name)).append(" tile props ").append(s.tilesets.tileProperties.get(name)).append('\n');
		}
		for (ObjectTileLayer l : s.layerGroup.getLayers()) {
			// Only layerType 1 is printed as a tile layer with its cells. Every other layer is
			// printed as an object group.
			sb.append(l.layerType == 1 ? "layer " : "objectgroup ").append(l.getName()).append(" opacity ").append(l.getOpacity())
					.append(" props ").append(props(l.getProperties())).append('\n');
			if (l.layerType == 1) sb.append(gids(l));
			for (MapObject o : l.objects) {
				sb.append("  ").append(o.getClass().getSimpleName()).append(' ').append(props(MapUtil.getPropertyMap(o)))
						.append(" custom ").append(props(MapUtil.getCustomPropertyMap(o))).append('\n');
			}
		}
		return sb.toString();
	}
}
