/*
 * Tracks one vertex of a polygon map object with two handle points, one tile to its right and one
 * tile below it, each with a square hit rectangle placed beside it. compareDirection turns the
 * relation of two points into a code that positionBounds maps through Direction.ordinal, and
 * translate moves the vertex, the polygon and both handles together. The ray helpers walk the
 * polygon's flat vertex array, wrapping to its start.
 */
package app.editor;

import app.bytes.AppSettings;
import app.bytes.MapUtil;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ArrayMap;
import app.objects.PolygonObject;
import util.Direction;

public final class TileBounds {
	public float anchorX, anchorY;

	public final Vector2 tmpVector = new Vector2();
    public final Rectangle tmpRect = new Rectangle();

    public final PolygonObject mapObject;
    public final Polygon polygon;
    public final float tileSize, scale;

    public Vector2 origin;
    public Vector2 rightPoint;
    public Vector2 downPoint;

    public final Rectangle rightBounds, downBounds;

    public TileBounds(PolygonObject mapObject, float x, float y) {
    	this.mapObject = mapObject;
    	polygon = mapObject.getPolygon();
    	tileSize = (Integer) MapState.instance.mapProperties.get("tileWidth");
    	scale = 2;

    	// The hit rectangles are square, 16 units times the application scale, so 32 at scale 2.
    	float size = AppSettings.instance.scale * 16;

    	if (origin == null) {
    		origin = new Vector2(x, y);
    		rightPoint = new Vector2(x + tileSize, y);
    		downPoint = new Vector2(x, y + tileSize);
    	} else {
    		origin.set(x, y);
    		rightPoint.set(x + tileSize, y);
    		downPoint.set(x + tileSize, y);
    	}

    	rightBounds = new Rectangle(0, 0, size, size);
    	// rightPoint has a larger x, so compareDirection gives 4; downPoint shares x and has a
    	// larger y, so it gives 1, and each code picks a placement branch through
    	// Direction.ordinal.
    	positionBounds(compareDirection(origin, rightPoint), rightPoint, rightBounds);
    	downBounds = new Rectangle(0, 0, size, size);
    	positionBounds(compareDirection(origin, downPoint), downPoint, downBounds);
    }

    public static void applyDirection(final int direction, final Vector2 origin, final Vector2 section, final float offset) {
		// Only one coordinate of section is moved, to offset away from origin; the other keeps its
		// value.
		switch (Direction.ordinal(direction)) {
			case 0: {
				section.y = origin.y - offset;
				break;
			}

			case 1: {
				section.y = origin.y + offset;
				break;
			}

			case 2: {
				section.x = origin.x + offset;
				break;
			}

			case 3: {
				section.x = origin.x - offset;
				break;
			}
		}
	}

	/** Returns 3 when the section lies left of the origin, 4 when right, 2 when below, otherwise 1. */
	public static int compareDirection(Vector2 origin, Vector2 section) {
		if (origin.x > section.x) return 3;
		if (origin.x < section.x) return 4;
		if (origin.y > section.y) return 2;
		return 1;
	}

	public boolean containsAt(float x, float y, final int direction) {
		// The point is shifted by the hit rectangle's width in the chosen direction before it is
		// tested against the editor's bounds rectangle.
		final Rectangle rect = MapState.instance.editor.bounds;

		int type = Direction.ordinal(direction);

		switch (type) {
			case 0: {
				y += rightBounds.width;
				break;
			}

			case 1: {
				y -= rightBounds.width;
				break;
			}

			case 2: {
				x -= rightBounds.width;
				break;
			}
			
			case 3: {
				x += rightBounds.width;
				break;
			}
		}

		return rect.contains(x, y);
	}

	public static boolean rayCrossesUp(final float sx, final float sy, float dx, float dy, final float[] vertices, int index) {
		// Starting with (dx, dy), visits the vertex pairs from index on, wrapping to the first
		// pair, until it reaches the pair equal to (sx, sy); returns true once a visited point has
		// a y above sy, false if it gets back without one.
		while (sx != dx || sy != dy) {
			if (sy < dy) return true;

			if (index > vertices.length - 2) {
				index = 0;
			}

			dx = vertices[index];
			dy = vertices[index + 1];

			index += 2;
		} 

		return false;
	}

	/**
	 * Same walk as rayCrossesUp, but true once a visited point has a y below sy.
	 */
	public static boolean rayCrossesDown(float sx, float sy, float dx, float dy, float[] vertices, int index) {
		while (sx != dx || sy != dy) {
			if (sy > dy) return true;

			if (index > vertices.length - 2) {
				index = 0;
			}

			dx = vertices[index];
			dy = vertices[index + 1];

			index += 2;
		} 

		return false;
	}

	public static void positionBounds(final int direction, final Vector2 section, final Rectangle bounds) {
		// Width also serves as height. Example: width 32 at section (100, 50) in case 0 puts the
		// rectangle at (84, 50), centred on x and starting at the point's y.
		final float offset = bounds.width / 2f;
		int type = Direction.ordinal(direction);

		switch (type) {
			case 0: {
				bounds.setPosition(section.x - offset, section.y);
				break;
			}

			case 1: {
				bounds.setPosition(section.x - offset, section.y - bounds.width);
				break;
			}

			case 2: {
				bounds.setPosition(section.x - bounds.width, section.y - offset);
				break;
			}

			case 3: {
				bounds.setPosition(section.x, section.y - offset);
				break;
			}
		}
	}

	/**
	 * Vertex 0 also moves the polygon and rewrites the object's x and y properties when both
	 * exist. origin takes the vertex's new coordinates, while both handles and their rectangles
	 * shift by section, keeping their layout.
	 */
	public void translate(final float[] vertices, final int idx, final Vector2 section) {
        vertices[idx] += section.x;
        vertices[idx + 1] += section.y;

        if (idx == 0) {
            polygon.setPosition(vertices[idx], vertices[idx + 1]);
            ArrayMap properties = MapUtil.getPropertyMap(mapObject);

            if ( properties.containsKey("x") && properties.containsKey("y") ) {
                properties.put("x", (Float) vertices[idx]);
                properties.put("y", (Float) vertices[idx + 1]);
            }
        }

        origin.x = vertices[idx];
        origin.y = vertices[idx + 1];
        rightPoint.x += section.x;
        rightPoint.y += section.y;
        rightBounds.x += section.x;
        rightBounds.y += section.y;
        downPoint.x += section.x;
        downPoint.y += section.y;
        downBounds.x += section.x;
        downBounds.y += section.y;
    }
}
