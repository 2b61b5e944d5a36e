/*
 * Exercises object layers: placing rectangle, ellipse, point, polygon, polyline, text and tile
 * objects by taps on the map, editing them through the properties dialog and its custom-properties
 * list, erasing, undo and redo, and moving polygon vertices. Most tests start from
 * ObjectsSupport.objectLayer, tap toolbar buttons by their text and map points with tapMap, then
 * read objects back by their index in placement order. Object ids start at 1 and follow placement
 * order. Rectangles are stored with y growing upward, while the dialog shows x and y from the
 * map's top left.
 */
package app.input;

import static app.DeviceJobs.currentLayer;
import static app.input.ObjectsSupport.object;
import static app.input.ObjectsSupport.properties;
import static app.input.ObjectsSupport.tapMap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.bytes.AppSettings;
import app.bytes.MapUtil;
import app.editor.MapState;
import app.editor.TileBounds;
import app.objects.CircleObject;
import app.objects.EllipseObject;
import app.objects.PolygonObject;
import app.objects.PolylineObject;
import app.objects.RectangleObject;
import app.objects.TileObject;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Rectangle;
import device.DeviceHost;
import device.DeviceStorage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Objects on an object layer: the object tools, the object properties dialog, custom properties, erase, undo/redo, vertices. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.GraphicsShadow.class, DeviceHost.StageShadow.class, DeviceStorage.QueryShadow.class})
public class MapObjectsTest {
	// A fresh device root for each test, deleted by JUnit afterwards.
	@Rule
	public TemporaryFolder device = new TemporaryFolder();

	@Test
	public void objectToolsPlaceEachKindOfObject() throws Exception {
		DeviceHost d = ObjectsSupport.objectLayer(device.getRoot());
		d.tap("19");
		tapMap(d, 100, 100); // a tile-sized rectangle hangs below the touch point
		d.tap("20");
		tapMap(d, 200, 100);
		d.tap("23");
		tapMap(d, 300, 100);
		d.tap("21");
		tapMap(d, 100, 200);
		tapMap(d, 150, 200);
		// The polygon stays open after the refusal, so the next tap adds its third vertex.
		d.tap("OK"); // two vertices are refused
		String screen = d.screen();
		assertTrue(screen, screen.contains("A polygon must have at least 3 vertices."));
		tapMap(d, 150, 250);
		d.tap("OK");
		d.tap("22");
		tapMap(d, 300, 200);
		tapMap(d, 350, 250);
		d.tap("OK");
		d.tap("24");
		tapMap(d, 450, 100);
		d.tap("Add Text");
		d.type("hello&co"); // a name is cut at its first character that TMX can't hold
		d.tap("Ok");
		screen = d.screen();
		assertFalse(screen, screen.contains("Add Text") || screen.contains("#polygon") || screen.contains("#polyline"));

		// One object per tool: rectangle, ellipse, point, polygon, polyline and text.
		assertEquals(screen, 6, currentLayer().objects.getCount());
		Rectangle r = ((RectangleObject) object(0)).getRectangle();
		assertEquals(100, r.x, 1);
		// 100 - 32 = 68: the rectangle's top edge sits at the touch point.
		assertEquals(68, r.y, 1);
		assertEquals(32, r.width, 0);
		assertEquals(32, r.height, 0);
		EllipseObject ellipse = (EllipseObject) object(1);
		// The ellipse is centred across the tap, and its y of 84 is 100 - 16, half a tile below.
		assertEquals(200, ellipse.getEllipse().x + ellipse.getEllipse().width / 2, 1);
		assertEquals(84, ellipse.getEllipse().y, 1);
		CircleObject point = (CircleObject) object(2);
		assertEquals(300, point.getCircle().x, 1);
		assertEquals(100, point.getCircle().y, 1);
		// Vertices are flat x,y pairs: 6 floats means three vertices, and the third pair matches
		// the third tap.
		float[] polygon = ((PolygonObject) object(3)).getPolygon().getVertices();
		assertEquals(6, polygon.length);
		assertEquals(150, polygon[4], 1);
		assertEquals(250, polygon[5], 1);
		// Two polyline vertices give four floats.
		assertEquals(4, ((PolylineObject) object(4)).getPolyline().getVertices().length);
		assertEquals("hello", ((RectangleObject) object(5)).text);
		assertFalse(AppSettings.instance.textDialogOpen);
		assertEquals(450, ((RectangleObject) object(5)).getRectangle().x, 1);
		// Ids run 1 to 6 in placement order.
		for (int i = 0; i < 6; i++) assertEquals(i + 1, properties(object(i)).get("id"));
		assertFalse(AppSettings.instance.draftActive);

		// with the layer's lock button checked, a new rectangle snaps to the tile under the touch
		d.tap(1024, 42);
		d.tap("19");
		tapMap(d, 100, 150);
		r = ((RectangleObject) object(6)).getRectangle();
		assertEquals(74, r.x, 0);
		assertEquals(128, r.y, 0);
	}

	@Test
	public void aNewMapDropsAnUnfinishedPolygonAndItsOkButton() throws Exception {
		DeviceHost d = ObjectsSupport.objectLayer(device.getRoot());
		d.tap("21");
		tapMap(d, 100, 200);
		tapMap(d, 150, 200);
		// An open polygon draft shows its OK button named #polygon.
		assertTrue(d.screen().contains("TextButton \"OK\" #polygon"));
		d.tap("9");
		d.tap("Map");
		d.tap("New map");
		d.tap("Name");
		d.type("second");
		d.tap("Apply");
		String screen = d.screen();
		assertFalse(screen, screen.contains("#polygon"));
		assertFalse(AppSettings.instance.draftActive);
	}

	@Test
	public void tileObjectToolPlacesThePickedPaletteTile() throws Exception {
		// The map comes from EditingSupport because a tile has to be picked before the object
		// layer is added.
		EditingSupport s = new EditingSupport(device.getRoot()).mapWithTileset().pickTiles(1, 0); // the blue tile, id 2
		DeviceHost d = s.d;
		ObjectsSupport.addObjectLayer(d);
		d.tap("25");
		tapMap(d, 200, 100);
		assertEquals(d.screen(), 1, currentLayer().objects.getCount());
		TileObject t = (TileObject) object(0);
		assertEquals(2, t.gid);
		assertEquals(200, t.getX(), 1);
		// The same 32px drop as a rectangle: 100 - 32.
		assertEquals(68, t.getY(), 1);
		assertEquals(32, t.getTextureRegion().getRegionWidth());
		assertEquals(1, properties(t).get("id"));
	}

	@Test
	public void tappingAnObjectOpensItsPropertiesAndOkAppliesThem() throws Exception {
		DeviceHost d = ObjectsSupport.objectLayer(device.getRoot());
		d.tap("19");
		tapMap(d, 100, 100);
		tapMap(d, 110, 90); // on the rectangle: its properties, x/y from the map's top left
		String screen = d.screen();
		// On a 320px-high map the rectangle's y of 68 shows as 320 - 68 - 32 = 220 from the top.
		assertTrue(screen, screen.contains("TextField \"26.0  \"") && screen.contains("TextField \"220.0   \""));
		d.tap(712, 335); // width: the change-value popup with the number types
		screen = d.screen();
		assertTrue(screen, screen.contains("Label \"Change value\"") && screen.contains("SelectBox \"Float\""));
		d.tap("32.0"); // the popup's field, which shows the old value as its hint
		d.type("64");
		d.tap("OK");
		d.tap(712, 379); // name: the change-name popup
		screen = d.screen();
		assertTrue(screen, screen.contains("Label \"Change name\""));
		d.tap(640, 192);
		d.type("door");
		d.tap("OK");
		d.tap("220.0"); // y: typed in place
		// Backspaces clear the padded old text before 100 is typed.
		d.type("\b\b\b\b\b\b\b\b100");
		d.tap("OK");
		screen = d.screen();
		assertFalse(screen, screen.contains("#dialog"));
		assertEquals(1, currentLayer().objects.getCount()); // the taps on the dialog placed nothing
		Rectangle r = ((RectangleObject) object(0)).getRectangle();
		assertEquals(new Rectangle(100, 188, 64, 32), r); // its top edge 100 px below the top of the 320 px map
		assertEquals("door", properties(object(0)).get("name"));
		assertEquals(64f, properties(object(0)).get("width"));
		assertFalse(AppSettings.instance.objectDialogOpen);
		// The moved rectangle now spans x 100..164 and y 188..220, so this tap lands on it.
		tapMap(d, 130, 200); // the dialog opens again
		assertTrue(d.screen().contains("TextField \"door\""));
		d.back(); // Back closes the dialog
		screen = d.screen();
		assertFalse(screen, screen.contains("#dialog") || screen.contains("Exit"));
		assertFalse(AppSettings.instance.objectDialogOpen);
	}

	@Test
	public void anEmptiedXKeepsTheObjectsPosition() throws Exception {
		DeviceHost d = ObjectsSupport.objectLayer(device.getRoot());
		d.tap("19");
		tapMap(d, 100, 100);
		// Kept before the edit, so any change made by emptying x would show.
		Object x = properties(object(0)).get("x"), y = properties(object(0)).get("y");
		tapMap(d, 110, 90);
		d.tap("26.0"); // x
		// Every character is deleted, so x is submitted empty.
		d.type("\b\b\b\b\b\b\b\b");
		d.tap("OK");
		assertEquals(x, properties(object(0)).get("x")); // what the TMX is written from
		assertEquals(y, properties(object(0)).get("y"));
	}

	@Test
	public void objectCustomPropertiesAreAddedMovedEditedRemovedCopiedAndPasted() throws Exception {
		DeviceHost d = ObjectsSupport.objectLayer(device.getRoot());
		d.tap("19");
		tapMap(d, 100, 100);
		tapMap(d, 110, 90);
		d.tap("Properties");
		// The title names the object by its id, 1.
		assertTrue(d.screen().contains("Label \"Custom properties of object 1\""));
		addProperty(d, "speed", "5");
		addProperty(d, "hp", "10");
		// Moving hp up also reorders the stored map, which follows the list's order.
		d.tap("Move up"); // hp is selected after it was added
		assertEquals("{hp=10, speed=5}", MapUtil.getCustomPropertyMap(object(0)).toString());
		d.tap("Edit"); // hp
		// The value field of the edit popup; two backspaces clear "10".
		d.tap(720, 155);
		d.type("\b\b20");
		d.tap("OK");
		assertEquals("{speed=5, hp=20}", MapUtil.getCustomPropertyMap(object(0)).toString());
		d.tap("Copy all");
		d.tap("Remove"); // hp, still selected
		assertEquals("{speed=5}", MapUtil.getCustomPropertyMap(object(0)).toString());
		// Paste restores hp from the copy without adding a second speed.
		d.tap("Paste");
		String screen = d.screen();
		assertTrue(screen, screen.contains("List \"speed: 5, hp: 20"));
		assertEquals("{speed=5, hp=20}", MapUtil.getCustomPropertyMap(object(0)).toString());
		// OK returns to the object's dialog, shown by its Rotation label.
		d.tap("OK"); // back to the object's dialog
		screen = d.screen();
		assertFalse(screen, screen.contains("Custom properties of object"));
		assertTrue(screen, screen.contains("Label \"Rotation\""));
		d.tap("OK");
	}

	/** In the custom properties list: Add, a name and an Int value, OK. */
	static void addProperty(DeviceHost d, String name, String value) throws Exception {
		d.tap("Add");
		// The name and value fields of the add popup are tapped by position.
		d.tap(482, 155);
		d.type(name);
		d.tap(652, 155);
		d.type(value);
		d.tap("OK");
	}

	@Test
	public void erasedAndPlacedObjectsAndDraftVerticesAreUndoneAndRedone() throws Exception {
		DeviceHost d = ObjectsSupport.objectLayer(device.getRoot());
		d.tap("19");
		tapMap(d, 100, 100);
		tapMap(d, 300, 100);
		MapObject a = object(0), b = object(1);
		d.tap("5");
		tapMap(d, 110, 90); // the eraser deletes the rectangle under the finger
		assertEquals(1, currentLayer().objects.getCount());
		assertEquals(b, object(0));
		// Undo brings the erased rectangle back, and redo below removes it again.
		d.tap("13");
		assertTrue((currentLayer().objects.getIndex(a) >= 0));
		d.tap("14");
		assertFalse((currentLayer().objects.getIndex(a) >= 0));
		// Two undos take back the erase, then the placing of b, leaving only a.
		d.tap("13");
		d.tap("13"); // the placing of b
		assertEquals(1, currentLayer().objects.getCount());
		assertEquals(a, object(0));
		d.tap("14");
		assertTrue((currentLayer().objects.getIndex(b) >= 0));

		d.tap("5");
		d.tap("21");
		tapMap(d, 100, 200);
		tapMap(d, 150, 200);
		tapMap(d, 150, 250);
		MapEditor editor = MapState.instance.editor;
		// Undo while a draft is open removes its last vertex: six floats become four.
		d.tap("13");
		assertEquals(4, editor.polygonPoints.size);
		d.tap("13");
		d.tap("13"); // while the draft is open, the objects' edits stay
		// Two floats remain, one vertex, while a, b and the draft are all still on the layer.
		assertEquals(2, editor.polygonPoints.size);
		assertEquals(3, currentLayer().objects.getCount()); // a, b and the draft
		// Two redos put both vertices back.
		d.tap("14");
		d.tap("14");
		assertEquals(6, editor.polygonPoints.size);
		d.tap("OK");
		assertEquals(6, ((PolygonObject) object(2)).getPolygon().getVertices().length);
		d.tap("13"); // the finished polygon
		assertEquals(2, currentLayer().objects.getCount());
	}

	@Test
	public void aTapWhereNoObjectFitsChangesNoObjectAndRecordsNoUndoStep() throws Exception {
		DeviceHost d = ObjectsSupport.objectLayer(device.getRoot());
		d.tap("19");
		tapMap(d, 100, 100);
		tapMap(d, 200, 100);
		d.tap("20");
		tapMap(d, 300, 100);
		MapObject ellipse = object(2);
		d.tap("19");
		tapMap(d, 540, 100); // the rectangle would cross the map's right edge (554)
		assertEquals(3, currentLayer().objects.getCount());
		assertEquals(ellipse, object(2));
		// Two undos remove the ellipse and the second rectangle, leaving one object, so the
		// refused tap recorded no step.
		d.tap("13");
		d.tap("13");
		assertEquals(1, currentLayer().objects.getCount());
		d.tap("24");
		tapMap(d, 300, 200);
		d.tap("Add Text");
		d.type("first");
		d.tap("Ok");
		// This text object would cross the right edge too, so it is refused and "first" keeps
		// index 1.
		tapMap(d, 540, 200);
		d.tap("Add Text");
		d.type("second");
		d.tap("Ok");
		assertEquals(2, currentLayer().objects.getCount());
		assertEquals("first", ((RectangleObject) object(1)).text);
	}

	@Test
	public void movingAPolygonVertexKeepsItInsideItsTile() throws Exception {
		DeviceHost d = ObjectsSupport.objectLayer(device.getRoot());
		d.tap("21");
		// A right triangle with its corner at (140, 240), the vertex moved below.
		tapMap(d, 110, 210);
		tapMap(d, 140, 210);
		tapMap(d, 140, 240);
		d.tap("OK");
		d.tap("Move Vertex");
		assertTrue(AppSettings.instance.vertexEditing);
		tapMap(d, 140, 240); // the vertex gets its two drag handles
		// After the vertex is tapped, its drag handles' bounds live in the editor's guide lines.
		TileBounds guides = MapState.instance.editor.guideLines;
		float hx = guides.rightBounds.x + guides.rightBounds.width / 2, hy = guides.rightBounds.y + guides.rightBounds.height / 2;
		// A drag of (10, 5) on the right handle moves the vertex to (150, 245).
		ObjectsSupport.drag(d, hx, hy, hx + 10, hy + 5);
		float[] v = ((PolygonObject) object(0)).getPolygon().getVertices();
		assertEquals(150, v[4], 1);
		assertEquals(245, v[5], 1);
		// A further 40px drag would put x at 190; the vertex stops at 160 instead.
		ObjectsSupport.drag(d, hx + 10, hy + 5, hx + 50, hy + 5); // the tile (138..170) ends at x 170
		assertEquals(160, v[4], 1);
		// The drags moved a vertex and placed no new object.
		assertEquals(1, currentLayer().objects.getCount());
	}
}
