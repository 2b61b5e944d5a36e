package app.objects;

import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.utils.ArrayMap;

/** A polyline object of an object layer. */
public class PolylineObject extends PolylineMapObject {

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
     * The vertices are x,y pairs, so the array length is even.
     */
    public PolylineObject(float[] vertices) {
        super(vertices);
    }

    public PolylineObject(Polyline polyline) {
        super(polyline);
    }
}
