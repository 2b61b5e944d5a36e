package app.objects;

import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.utils.ArrayMap;

/** A polygon object of an object layer. */
public class PolygonObject extends PolygonMapObject {

    /**
     * This is the TMX object id. It is kept apart from the id entry in properties, and nothing
     * here keeps the two in step.
     */
    public int objectId;
    /** Object attributes: id, x, y, width, height, name, type, rotation. */
    public final ArrayMap properties = new ArrayMap();
    /** Custom properties (name to value). */
    public final ArrayMap customProperties = new ArrayMap();

    /**
     * The vertices are x,y pairs, so the array length is even. Polygon wants at least three
     * points.
     */
    public PolygonObject(float[] vertices) {
        super(vertices);
    }

    public PolygonObject(Polygon polygon) {
        super(polygon);
    }
}
