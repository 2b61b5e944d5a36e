package app.objects;

import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.utils.ArrayMap;

/** An ellipse object of an object layer. */
public class EllipseObject extends EllipseMapObject {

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
     * Position and size stay unset here and have to be set after construction.
     */
    public EllipseObject() {
    }

    public EllipseObject(float x, float y, float width, float height) {
        super(x, y, width, height);
    }
}
