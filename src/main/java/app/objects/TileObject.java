package app.objects;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.utils.ArrayMap;

/** A tile object of an object layer; {@code gid} is the global id of its tile (TMX {@code gid}). */
public class TileObject extends TextureMapObject {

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
     * It is 0 until it is set, because nothing here ties it to the texture region.
     */
    public int gid;

    /**
     * The texture region stays unset here and has to be given later.
     */
    public TileObject() {
    }

    public TileObject(TextureRegion region) {
        super(region);
    }
}
