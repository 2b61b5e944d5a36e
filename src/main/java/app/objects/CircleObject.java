package app.objects;

import com.badlogic.gdx.maps.objects.CircleMapObject;
import com.badlogic.gdx.utils.ArrayMap;

/** A circle (TMX point) object of an object layer. */
public class CircleObject extends CircleMapObject {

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
     * Position and radius stay unset here and have to be set after construction.
     */
    public CircleObject() {
    }

    public CircleObject(float x, float y, float radius) {
        super(x, y, radius);
    }
}
