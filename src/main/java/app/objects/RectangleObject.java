package app.objects;

import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.utils.ArrayMap;

/** A rectangle object of an object layer; {@code text} is the text drawn in it (TMX {@code <text>}). */
public class RectangleObject extends RectangleMapObject {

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
     * It stays null until it is set, and stays null for a rectangle without text.
     */
    public String text;

    public RectangleObject(float x, float y, float width, float height) {
        super(x, y, width, height);
    }
}
