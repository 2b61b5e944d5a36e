/*
 * Parses a TMX-format XML map from a stream into the editor's shared state. load pulls tags one by
 * one and hands map, properties, tileset, layer and objectgroup elements to the reader methods
 * below, each of which reads forward through its element. Map size, tileset metadata, images and
 * custom properties go into MapState.instance and AppSettings.instance. Tile layers and object
 * groups become ObjectTileLayer instances that are pushed onto layerStack and moved into the layer
 * group when the closing map tag arrives. For each layer, tile data passes from readData into
 * dataLines, from decodeTileData into gids and from fillLayer into cells, and that order must
 * hold. Animation frames are gathered with empty regions while tilesets are read, and they receive
 * their regions in applyAnimations after the whole map is parsed.
 */
package app.export;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Xml;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.CircleMapObject;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;
import com.google.android.gms.internal.ads.nB;
import com.cysato.app.android.MainActivity;

import app.bytes.AppSettings;
import app.bytes.DocumentUtils;
import app.bytes.MapUtil;
import app.editor.LayerGroup;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.editor.ResolverProvider;
import app.editor.TilesetCache;
import app.editor2.MapEditorScreen;
import app.effects.AnimatedTileSet;
import app.gzip.GzipTileData;
import app.input.TilesetPalette;
import app.objects.CircleObject;
import app.objects.EllipseObject;
import app.objects.PolygonObject;
import app.objects.PolylineObject;
import app.objects.RectangleObject;
import app.objects.TileObject;
import app.zlib.ZlibTileData;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class TmxMapLoader {
    /**
     * Layers in document order. load pops them at the closing map tag, so the group receives them
     * in reverse: layers A, B, C in the file are added as C, B, A. The stack is cleared at the
     * start of each load.
     */
    public final Stack layerStack = new Stack();
    /**
     * Passed to palette.getTilePosition on every iteration of applyAnimations and not read
     * anywhere else in this class.
     */
    public final Vector2 offset = new Vector2();
    /**
     * Read from the dpc preference at the start of each load. When true, tileset sources and
     * images are opened through the ContentResolver; otherwise they come from the app's bundled
     * assets, using the part of the path that starts at a fixed folder name.
     */
    public boolean useContentResolver;
    /**
     * AnimatedTileSet instances collected by readTile while tilesets are parsed. The list is
     * cleared at the start of load and completed by applyAnimations once the whole map has been
     * read.
     */
    public final Array animatedTiles = new Array(0);
    /**
     * Raw text of the current layer's data element, refilled by readData. For format 0 it holds
     * one gid string per tile element; for the other formats it holds at most one text chunk, and
     * only index 0 is decoded.
     */
    public final Array dataLines = new Array(0);
    /**
     * Decoded gids of the current layer in file order, rebuilt by decodeTileData and read by
     * fillLayer. The list is shared across layers, so each layer must be decoded and filled before
     * the next one is read.
     */
    public final Array gids = new Array(0);

    /**
     * Builds an empty layer sized from layer or objectgroup attributes, with opacity defaulting to
     * 1. It returns null when the attribute map is empty, and readTileLayer checks for that before
     * reading properties. A non-numeric opacity, width or height throws NumberFormatException. The
     * fallback to map size relies on readMapAttributes having filled mapWidth and mapHeight.
     */
    public static ObjectTileLayer createLayer(ArrayMap attributes, float tileWidth, float tileHeight) {
        attributes.shrink();
        int size = attributes.size;
        String name = null;
        ObjectTileLayer layer = null;
        if (size > 0) {
            float opacity = 1.0F;
            int width = 0;
            int height = 0;

            for (int i = 0; i < size; ++i) {
                String key = (String) attributes.getKeyAt(i);
                String value = (String) attributes.getValueAt(i);
                switch (key) {
                    case "opacity":
                        opacity = Float.valueOf(value);
                        break;
                    case "height":
                        height = Integer.valueOf(value);
                        break;
                    case "id":
                        Integer.valueOf(value);
                        break;
                    case "name":
                        name = value;
                        break;
                    case "width":
                        width = Integer.valueOf(value);
                        break;
                    default:
                        break;
                }
            }

            // A product of zero or less means a dimension is missing. For example, width 40 with
            // no height gives 40 * 0 = 0, and then both values, the given width included, are
            // replaced by the map's size.
            if (width * height <= 0) {
                MapProperties mapProperties = MapState.instance.mapProperties;
                width = (Integer) mapProperties.get("mapWidth");
                height = (Integer) mapProperties.get("mapHeight");
            }

            // Every created layer starts visible; the name stays null when no name attribute was
            // present.
            layer = new ObjectTileLayer(width, height, tileWidth, tileHeight);
            layer.setName(name);
            layer.setOpacity(opacity);
            layer.setVisible(true);
        }

        return layer;
    }

    /**
     * Turns a y measured down from the top of the map into one measured up from the bottom, using
     * the shape codes assigned in readObject. Codes 1 and 3 also subtract the shape's size,
     * because their y gives the upper edge: total 320, value 64 and size 32 give 224. Codes 2, 4,
     * 5 and 6 give total - value, here 256. Any other code returns value unchanged.
     */
    public static final float flipY(int shapeType, float total, float value, float size) {
        if (shapeType != 1 && shapeType != 3) {
            if (shapeType != 2 && shapeType != 4 && shapeType != 5) {
                return shapeType != 6 ? value : total - value;
            } else {
                return total - value;
            }
        } else {
            return total - value - size;
        }
    }

    /**
     * Reads property children into properties until the first end tag this loop itself sees, which
     * is normally the closing properties tag, because readProperty consumes each property through
     * its own end tag. Parser errors are rethrown as GdxRuntimeException, so callers need no
     * checked exceptions.
     */
    public static void readProperties(XmlPullParser parser, MapProperties properties) {
        try {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("property")) {
                    readProperty(parser, properties);
                }
            }
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        } catch (XmlPullParserException e) {
            throw new GdxRuntimeException(e);
        }
    }

    /**
     * Stores one property element's value under its name, typed by MapUtil.classifyValue: 0 as
     * Integer, 1 as Float, 2 as the raw String, 3 as Boolean; other codes store nothing. The value
     * is put under the name seen so far, so the name attribute must come before value. The
     * do-while then advances to the property's end tag. For events other than start tags,
     * getAttributeCount returns -1, so the attribute loop does nothing on the later passes.
     */
    public static void readProperty(XmlPullParser parser, MapProperties properties) throws IOException, XmlPullParserException {
        if (parser.getName().equals("property")) {
            do {
                int attributeCount = parser.getAttributeCount();
                String name = null;
                for (int i = 0; i < attributeCount; ++i) {
                    String attributeName = parser.getAttributeName(i);
                    String attributeValue = parser.getAttributeValue(i);
                    if (attributeName.equals("name")) {
                        name = attributeValue;
                    } else if (attributeName.equals("value")) {
                        switch (MapUtil.classifyValue(attributeValue)) {
                            case 0:
                                properties.put(name, Integer.parseInt(attributeValue));
                                break;
                            case 1:
                                properties.put(name, Float.parseFloat(attributeValue));
                                break;
                            case 2:
                                properties.put(name, attributeValue);
                                break;
                            case 3:
                                properties.put(name, Boolean.parseBoolean(attributeValue));
                                break;
                            default:
                                break;
                        }
                    }
                }
            } while (parser.next() != XmlPullParser.END_TAG);
        }
    }

    /**
     * Map-level counterpart of readProperty. It copies name and value as untyped strings into
     * MapState.instance.customProperties, drops a property without a name and allows a null value.
     * It stops on the next end tag, which leaves the parser on the property's closing tag for
     * readMapProperties. Parse errors are printed rather than thrown, so reading continues from
     * wherever the parser stopped.
     */
    public static void readGlobalProperty(XmlPullParser parser) {
        try {
            do {
                if (parser.getName().equals("property")) {
                    int attributeCount = parser.getAttributeCount();
                    String name = null;
                    String value = null;

                    for (int i = 0; i < attributeCount; ++i) {
                        String attributeName = parser.getAttributeName(i);
                        String attributeValue = parser.getAttributeValue(i);
                        if (attributeName.equals("name")) {
                            name = attributeValue;
                        } else if (attributeName.equals("value")) {
                            value = attributeValue;
                        }
                    }

                    if (name != null) {
                        MapState.instance.customProperties.b.put(name, value);
                    }
                }
            } while (parser.next() != XmlPullParser.END_TAG);
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps polygon or polyline vertices into editor coordinates in place; the vertices must
     * already be absolute from offsetPoints. Even indices are x and shift right by AppSettings
     * scale * 74. Odd indices are y and pass through flipY with the map's pixel height. With scale
     * 1, a 10-row map of 32-pixel tiles and code 4, the vertex (10, 64) becomes (84, 256), because
     * flipY ignores the size argument for codes 4 and 5.
     */
    public static void transformPoints(int shapeType, float[] points) {
        float offsetX = AppSettings.instance.scale * 74.0F;
        MapState state = MapState.instance;
        int mapHeight = (Integer) state.mapProperties.get("mapHeight");
        int tileHeight = (Integer) state.mapProperties.get("tileHeight");
        float height = (float) (mapHeight * tileHeight);

        for (int i = 0; i < points.length; ++i) {
            float point = points[i];
            float result;
            if (i % 2 == 0) {
                result = point + offsetX;
            } else {
                result = flipY(shapeType, height, point, (float) tileHeight);
            }

            points[i] = result;
        }
    }

    /**
     * Parses a comma-separated gid list: "1,2,\n3" gives {1, 2, 3}. Spaces and newlines are
     * removed from each token. parseUnsignedInt accepts values up to 4294967295, so a gid with its
     * top bit set becomes a negative int instead of throwing. StringTokenizer drops empty tokens
     * between commas. A token made only of spaces or newlines, however, parses as an empty string
     * and throws NumberFormatException, as does one containing a carriage return or tab.
     */
    public static int[] parseIntList(String text) {
        Array values = new Array();
        StringTokenizer tokenizer = new StringTokenizer(text, ",");

        while (tokenizer.hasMoreTokens()) {
            char[] chars = tokenizer.nextToken().toCharArray();
            StringBuilder builder = new StringBuilder(4);
            int length = chars.length;

            for (int i = 0; i < length; ++i) {
                char c = chars[i];
                if (c != ' ' && c != '\n') {
                    builder.append(c);
                }
            }

            values.add(Integer.valueOf(Integer.parseUnsignedInt(builder.toString())));
        }

        values.shrink();
        int[] result = new int[values.size];

        for (int i = 0; i < values.size; ++i) {
            result[i] = (Integer) values.get(i);
        }

        return result;
    }

    /**
     * Collects each property child of a properties element as a one-entry ArrayMap, with the key
     * from the first attribute and the value from the second, so the name must come first. A
     * property with a single attribute takes its value from the first text event that follows,
     * which covers text written inside the element. Reading stops at the closing properties tag,
     * and readObject turns the list into custom properties.
     */
    public static Array readPropertyList(XmlPullParser parser) throws IOException, XmlPullParserException {
        Array list = new Array(0);

        while (parser.next() != XmlPullParser.END_TAG || !parser.getName().equals("properties")) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("property")) {
                ArrayMap entry = new ArrayMap(0);
                String key = parser.getAttributeValue(0);
                String value;
                if (parser.getAttributeCount() > 1) {
                    value = parser.getAttributeValue(1);
                } else {
                    value = null;
                }

                if (value == null) {
                    while (parser.getEventType() != XmlPullParser.TEXT) {
                        parser.next();
                    }

                    value = parser.getText();
                }

                entry.put(key, value);
                list.add(entry);
            }
        }

        return list;
    }

    /**
     * Splits the first attribute of a polygon or polyline element, which must be its points list,
     * into floats at commas, spaces and slashes: "0,0 32,0 32,32" gives {0, 0, 32, 0, 32, 32}. The
     * last number has no separator after it, so it is added after the loop. Two separators in a
     * row leave an empty string, which Float.valueOf rejects with NumberFormatException.
     */
    public static float[] parsePoints(XmlPullParser parser) {
        char[] chars = parser.getAttributeValue(0).toCharArray();
        String current = new String();
        Array values = new Array(0);

        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            if (c != ',' && c != ' ' && c != '/') {
                current = current + chars[i];
            } else {
                values.add(Float.valueOf(current));
                current = "";
            }
        }

        if (!current.equals("")) {
            values.add(Float.valueOf(current));
        }

        int size = values.size;
        float[] points = new float[size];

        for (int i = 0; i < size; ++i) {
            points[i] = (Float) values.get(i);
        }

        values.clear();
        return points;
    }

    /**
     * Passes an external tileset stream to TsxImporter and returns the string it gives back, which
     * readTileset uses as the tileset name. It returns null when the stream reports no available
     * bytes or reading fails. The stream is closed in every case, so callers must not reuse it.
     */
    public static String importTilesetAndClose(InputStream stream, String path) {
        String result = null;

        try {
            if (stream.available() > 0) {
                result = TsxImporter.INSTANCE.importTileset(stream, path, false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Copies the map element's width, height, tilewidth and tileheight into
     * MapState.instance.mapProperties as mapWidth, mapHeight, tileWidth and tileHeight; missing
     * ones are stored as 0. createLayer, transformPoints, readObject, readObjectGroup and
     * readTileLayer all cast these entries to Integer, so this must run before any layer or object
     * is read. The orientation attribute is required, because equals is called on it. Only
     * "isometric" turns the isometric flag on, and mapLoaded is set at the end.
     */
    public static void readMapAttributes(XmlPullParser parser) {
        if (parser.getName().equals("map")) {
            int attributeCount = parser.getAttributeCount();
            String orientation = null;
            String renderOrder = null;
            int width = 0;
            int height = 0;
            int tileWidth = 0;
            int tileHeight = 0;

            for (int i = 0; i < attributeCount; ++i) {
                String attributeName = parser.getAttributeName(i);
                String attributeValue = parser.getAttributeValue(i);
                switch (attributeName) {
                    case "renderorder":
                        renderOrder = attributeValue;
                        break;
                    case "orientation":
                        orientation = attributeValue;
                        break;
                    case "height":
                        height = Integer.parseInt(attributeValue);
                        break;
                    case "tilewidth":
                        tileWidth = Integer.parseInt(attributeValue);
                        break;
                    case "tileheight":
                        tileHeight = Integer.parseInt(attributeValue);
                        break;
                    case "width":
                        width = Integer.parseInt(attributeValue);
                        break;
                    default:
                        break;
                }
            }

            MapProperties mapProperties = MapState.instance.mapProperties;
            mapProperties.put("mapWidth", width);
            mapProperties.put("mapHeight", height);
            mapProperties.put("tileWidth", tileWidth);
            mapProperties.put("tileHeight", tileHeight);
            if (orientation.equals("isometric")) {
                AppSettings.instance.isometric = true;
            } else {
                AppSettings.instance.isometric = false;
            }

            if (renderOrder != null) {
                switch (renderOrder) {
                    case "right-up":
                        AppSettings.instance.getClass();
                        break;
                    case "right-down":
                        AppSettings.instance.getClass();
                        break;
                    case "left-up":
                        AppSettings.instance.getClass();
                        break;
                    case "left-down":
                        AppSettings.instance.getClass();
                        break;
                    default:
                        break;
                }
            }

            AppSettings.instance.mapLoaded = true;
        }
    }

    /**
     * Reads one object element through its closing tag and returns the built MapObject. Child
     * elements decide the type: point gives a CircleObject, ellipse an EllipseObject, and polygon
     * and polyline give their vertex objects. With no such child, the object is a TileObject when
     * a gid attribute exists and otherwise a RectangleObject carrying any text content. The
     * attributes are then converted into the object's property map, y is flipped, the geometry is
     * set from those properties, and properties children become custom properties.
     */
    public static MapObject readObject(XmlPullParser parser) {
        Array properties = new Array(0);
        ArrayMap attributes = new ArrayMap(0);
        int attributeCount = parser.getAttributeCount();

        for (int i = 0; i < attributeCount; ++i) {
            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }

        // stays true until a shape element is read; the object then becomes a rectangle or a tile object
        boolean plain = true;
        String text = null;
        MapObject object = null;

        while (true) {
            try {
                // Everything is assembled at the closing object tag. The child handlers further
                // down only record the type, points, text and property list.
                if (parser.next() == XmlPullParser.END_TAG && parser.getName().equals("object")) {
                    if (plain) {
                        if (!attributes.containsKey("gid")) {
                            RectangleObject rectangleObject = new RectangleObject(0.0F, 0.0F, 0.0F, 0.0F);
                            object = rectangleObject;
                            if (text != null) {
                                rectangleObject.text = text;
                            }
                        } else {
                            object = new TileObject();
                        }
                    }

                    if (object != null) {
                        // Shape codes passed to flipY: 1 rectangle, 2 circle, 3 ellipse, 4
                        // polygon, 5 polyline, 6 tile object.
                        boolean isRectangle = object instanceof RectangleObject;
                        int shapeType;
                        if (isRectangle) {
                            shapeType = 1;
                        } else if (object instanceof CircleObject) {
                            shapeType = 2;
                        } else if (object instanceof EllipseObject) {
                            shapeType = 3;
                        } else if (object instanceof PolygonObject) {
                            shapeType = 4;
                        } else if (object instanceof PolylineObject) {
                            shapeType = 5;
                        } else if (object instanceof TileObject) {
                            shapeType = 6;
                        } else {
                            shapeType = 0;
                        }

                        MapState state = MapState.instance;
                        int tileHeight = (Integer) state.mapProperties.get("tileHeight");
                        // Fallback for any width or height the object does not carry: the larger
                        // tile side. Tiles of 32 x 16 give 32 for both, so a point object becomes
                        // a circle 32 pixels across.
                        int defaultSize = Math.max(((Integer) state.mapProperties.get("tileWidth")).intValue(), tileHeight);
                        ArrayMap objectProperties = MapUtil.getPropertyMap(object);
                        attributes.shrink();
                        // NaN marks y as not yet seen. y is written only after the loop, because
                        // flipping needs the height and the attributes may list y before height.
                        float y = Float.NaN;

                        for (int i = 0; i < attributes.size; ++i) {
                            String key = (String) attributes.getKeyAt(i);
                            String value = (String) attributes.get(key);
                            switch (key) {
                                case "height":
                                case "rotation":
                                // These three values are stored as Float. For a tile object, width
                                // and height also become scale factors relative to its texture
                                // region, so width 64 on a 32-pixel region gives scaleX 2. This
                                // needs the region, so gid must appear earlier among the
                                // attributes.
                                case "width": {
                                    Float number = Float.valueOf(value);
                                    float size = number;
                                    objectProperties.put(key, number);
                                    if (object instanceof TileObject && !key.equals("rotation")) {
                                        TextureMapObject textureObject = (TileObject) object;
                                        TextureRegion region = textureObject.getTextureRegion();
                                        int regionWidth = region.getRegionWidth();
                                        int regionHeight = region.getRegionHeight();
                                        if (key.equals("width")) {
                                            textureObject.setScaleX(size / (float) regionWidth);
                                        } else if (key.equals("height")) {
                                            textureObject.setScaleY(size / (float) regionHeight);
                                        }
                                    }
                                    break;
                                }
                                // x is shifted by the same scale * 74 that transformPoints applies
                                // to polygon points, so plain objects and vertex objects use one
                                // horizontal origin.
                                case "x": {
                                    float x = Float.parseFloat(value);
                                    objectProperties.put(key,
                                            Float.valueOf(MapUtil.truncateTo2Decimals(AppSettings.instance.scale * 74.0F + x)));
                                    break;
                                }
                                case "y":
                                    y = MapUtil.truncateTo2Decimals(Float.parseFloat(value));
                                    break;
                                // The id is kept in the property map and also copied into objectId
                                // on whichever concrete class the object turned out to be.
                                case "id": {
                                    int id = Integer.parseInt(value);
                                    objectProperties.put(key, Integer.valueOf(id));
                                    if (isRectangle) {
                                        ((RectangleObject) object).objectId = id;
                                    } else if (object instanceof EllipseObject) {
                                        ((EllipseObject) object).objectId = id;
                                    } else if (object instanceof PolylineObject) {
                                        ((PolylineObject) object).objectId = id;
                                    } else if (object instanceof PolygonObject) {
                                        ((PolygonObject) object).objectId = id;
                                    } else if (object instanceof CircleObject) {
                                        ((CircleObject) object).objectId = id;
                                    } else if (object instanceof TileObject) {
                                        ((TileObject) object).objectId = id;
                                    }
                                    break;
                                }
                                // The gid selects the texture region from the tileset cache and is
                                // kept on the tile object. Because of the cast, a gid is valid
                                // only on an object that became a TileObject.
                                case "gid": {
                                    int gid = Integer.valueOf(value);
                                    TextureRegion region = state.tilesets.getRegion(gid);
                                    TileObject textureObject = (TileObject) object;
                                    textureObject.setTextureRegion(region);
                                    textureObject.gid = gid;
                                    break;
                                }
                                case "name":
                                case "type":
                                    objectProperties.put(key, value);
                                    break;
                                default:
                                    break;
                            }
                        }

                        // Defaults are Integer while parsed sizes are Float, which is why the
                        // rectangle and circle code below checks instanceof before unboxing.
                        // Rotation defaults to 0.
                        if (!objectProperties.containsKey("width")) {
                            objectProperties.put("width", Integer.valueOf(defaultSize));
                        }

                        if (!objectProperties.containsKey("height")) {
                            objectProperties.put("height", Integer.valueOf(defaultSize));
                        }

                        if (!objectProperties.containsKey("rotation")) {
                            objectProperties.put("rotation", Integer.valueOf(0));
                        }

                        // y is flipped using the final height. A rectangle at y 64 with height 32
                        // on a 10-row map of 32-pixel tiles gets 320 - 64 - 32 = 224. A
                        // classifyValue code of 0 makes the height be read as Integer, any other
                        // code as Float.
                        if (!Float.isNaN(y) && objectProperties.containsKey("height")) {
                            Object heightValue = objectProperties.get("height");
                            float height = MapUtil.classifyValue(heightValue) == 0 ? ((Integer) heightValue).intValue()
                                    : ((Float) heightValue).floatValue();
                            objectProperties.put("y", Float.valueOf(flipY(shapeType,
                                    ((Integer) state.mapProperties.get("mapHeight")).intValue() * tileHeight, y, height)));
                        }

                        // Copies position and size from the property map into the rectangle
                        // geometry; the following branches do the same for their own shape.
                        if (isRectangle) {
                            RectangleMapObject rectangleObject = (RectangleObject) object;
                            ArrayMap values = MapUtil.getPropertyMap(rectangleObject);
                            float positionX = (Float) values.get("x");
                            float positionY = (Float) values.get("y");
                            Object widthValue = values.get("width");
                            float width = widthValue instanceof Integer ? ((Integer) widthValue).intValue()
                                    : ((Float) widthValue).floatValue();
                            Object heightValue = values.get("height");
                            float height = heightValue instanceof Integer ? ((Integer) heightValue).intValue()
                                    : ((Float) heightValue).floatValue();
                            Rectangle bounds = rectangleObject.getRectangle();
                            bounds.setPosition(positionX, positionY);
                            bounds.setSize(width, height);
                        } else if (object instanceof CircleObject) {
                            CircleMapObject circleObject = (CircleObject) object;
                            ArrayMap values = MapUtil.getPropertyMap(circleObject);
                            float positionX = (Float) values.get("x");
                            float positionY = (Float) values.get("y");
                            Object heightValue = values.get("height");
                            float height = heightValue instanceof Integer ? ((Integer) heightValue).intValue()
                                    : ((Float) heightValue).floatValue();
                            Circle circle = circleObject.getCircle();
                            circle.setPosition(positionX, positionY);
                            circle.setRadius(height / 2.0F);
                        } else if (object instanceof EllipseObject) {
                            EllipseMapObject ellipseObject = (EllipseObject) object;
                            ArrayMap values = MapUtil.getPropertyMap(ellipseObject);
                            float positionX = (Float) values.get("x");
                            float positionY = (Float) values.get("y");
                            float width = (Float) values.get("width");
                            float height = (Float) values.get("height");
                            Ellipse ellipse = ellipseObject.getEllipse();
                            ellipse.setPosition(positionX, positionY);
                            ellipse.setSize(width, height);
                        } else if (object instanceof PolygonObject) {
                            PolygonMapObject polygonObject = (PolygonObject) object;
                            ArrayMap values = MapUtil.getPropertyMap(polygonObject);
                            float positionX = (Float) values.get("x");
                            float positionY = (Float) values.get("y");
                            polygonObject.getPolygon().setPosition(positionX, positionY);
                        } else if (object instanceof PolylineObject) {
                            PolylineMapObject polylineObject = (PolylineObject) object;
                            ArrayMap values = MapUtil.getPropertyMap(polylineObject);
                            float positionX = (Float) values.get("x");
                            float positionY = (Float) values.get("y");
                            polylineObject.getPolyline().setPosition(positionX, positionY);
                        } else if (object instanceof TileObject) {
                            TextureMapObject textureObject = (TileObject) object;
                            ArrayMap values = MapUtil.getPropertyMap(textureObject);
                            textureObject.setX((Float) values.get("x"));
                            textureObject.setY((Float) values.get("y"));
                        }

                        // Each entry of the properties list is copied as strings into the object's
                        // custom property map. A key repeated in the list keeps its last value,
                        // because ArrayMap.put replaces an existing key.
                        ArrayMap customProperties = MapUtil.getCustomPropertyMap(object);
                        properties.shrink();

                        for (int i = 0; i < properties.size; ++i) {
                            ArrayMap entry = (ArrayMap) properties.get(i);
                            entry.shrink();

                            for (int k = 0; k < entry.size; ++k) {
                                customProperties.put((String) entry.getKeyAt(k), (String) entry.getValueAt(k));
                            }
                        }
                    }

                    return object;
                }

                // Only the start tags of children matter below; text and other end tags are
                // skipped.
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                switch (parser.getName()) {
                    // Keeps the last text event inside the text element. An empty text element
                    // leaves text null, and the rectangle then gets no text.
                    case "text": {
                        String content = null;
                        while (parser.next() != XmlPullParser.END_TAG || !parser.getName().equals("text")) {
                            if (parser.getEventType() == XmlPullParser.TEXT) {
                                content = parser.getText();
                            }
                        }
                        text = content;
                        break;
                    }
                    // The parsed list replaces any earlier one, so only the last properties child
                    // counts.
                    case "properties":
                        properties = readPropertyList(parser);
                        break;
                    // A point has no geometry of its own; it becomes a circle sized by the default
                    // height.
                    case "point":
                        object = new CircleObject();
                        plain = false;
                        break;
                    case "polygon": {
                        float[] points = parsePoints(parser);
                        // The order matters. Points are relative to the object's origin, so they
                        // are first made absolute with the object's x and y, and only then shifted
                        // and flipped.
                        offsetPoints(attributes, points);
                        transformPoints(4, points);
                        object = new PolygonObject(points);
                        plain = false;
                        break;
                    }
                    case "polyline": {
                        float[] points = parsePoints(parser);
                        offsetPoints(attributes, points);
                        transformPoints(5, points);
                        object = new PolylineObject(points);
                        plain = false;
                        break;
                    }
                    case "ellipse":
                        object = new EllipseObject();
                        plain = false;
                        break;
                    default:
                        break;
                }
            } catch (XmlPullParserException | IOException e) {
                throw new GdxRuntimeException(e);
            }
        }
    }

    /**
     * Reads frame children until the closing animation tag and adds each one to target as a
     * placeholder tile with no region. A frame needs both tileid and duration at zero or above,
     * otherwise it is skipped. The global id is the tileset's first id plus tileid, so first id 1
     * and tileid 5 give 6. applyAnimations later fetches the region by that id.
     */
    public static void readAnimationFrames(XmlPullParser parser, AnimatedTileSet target, String key) {
        try {
            while (true) {
                int event = parser.next();
                String tag = parser.getName();
                // getName is null for text events, so whitespace between frames is passed over.
                if (tag != null) {
                    if (event != XmlPullParser.END_TAG) {
                        if (tag.equals("frame")) {
                            int attrCount = parser.getAttributeCount();
                            int tileIndex = -1;
                            int duration = -1;
                            for (int index = 0; index < attrCount; index += 1) {
                                String attrName = parser.getAttributeName(index);
                                String attrValue = parser.getAttributeValue(index);
                                // An attribute can set a value only if its name equals duration or
                                // tileid; any other name leaves the defaults of -1 in place.
                                int hash = attrName.hashCode();
                                if (hash != -873698231) {
                                    if (hash == -1992012396 && attrName.equals("duration")) {
                                        duration = Integer.parseInt(attrValue);
                                    }
                                } else if (attrName.equals("tileid")) {
                                    tileIndex = Integer.parseInt(attrValue);
                                }
                            }
                            if (tileIndex >= 0 && duration >= 0) {
                                StaticTiledMapTile staticTile = new StaticTiledMapTile((TextureRegion) null);
                                staticTile.setId(MapState.instance.tilesets.getFirstId(key) + tileIndex);
                                target.addTile(staticTile, tileIndex, duration);
                            }
                        }
                    } else if (tag.equals("animation")) {
                        return;
                    }
                }
            }
        } catch (XmlPullParserException exception) {
            throw new GdxRuntimeException(exception);
        } catch (IOException exception) {
            throw new GdxRuntimeException(exception);
        }
    }

    /**
     * Reads the map-level properties element and passes each property to readGlobalProperty. The
     * loop ends at the first end tag it sees, normally the closing properties tag, because
     * readGlobalProperty stops on each property's own end tag. A start tag other than properties
     * or property ends reading at once. Errors are printed and load carries on.
     */
    public static void readMapProperties(XmlPullParser parser) {
        try {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if (name.equals("properties")) {
                    continue;
                }

                if (!name.equals("property")) {
                    return;
                }

                readGlobalProperty(parser);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an object layer from an objectgroup element. The attributes size the layer through
     * createLayer, properties go into the layer's properties, and each object child is read by
     * readObject until the closing objectgroup tag. Objects are added to the layer only after the
     * group is fully read, in document order. Both "object" and "object " are accepted as the
     * child name.
     */
    public static ObjectTileLayer readObjectGroup(XmlPullParser parser) {
        MapProperties mapProperties = MapState.instance.mapProperties;
        int tileWidth = (Integer) mapProperties.get("tileWidth");
        int tileHeight = (Integer) mapProperties.get("tileHeight");
        ArrayMap attributes = new ArrayMap(0);
        int attributeCount = parser.getAttributeCount();

        for (int i = 0; i < attributeCount; ++i) {
            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }

        ObjectTileLayer layer = createLayer(attributes, (float) tileWidth, (float) tileHeight);
        Array objects = new Array();

        while (true) {
            try {
                if (parser.next() == XmlPullParser.END_TAG && parser.getName().equals("objectgroup")) {
                    break;
                }

                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("properties")) {
                        readProperties(parser, layer.getProperties());
                    } else if (name.equals("object") || name.equals("object ")) {
                        objects.add(readObject(parser));
                    }
                }
            } catch (XmlPullParserException | IOException e) {
                throw new GdxRuntimeException(e);
            }
        }

        objects.shrink();

        for (int i = 0; i < objects.size; ++i) {
            layer.addObject((MapObject) objects.get(i));
        }

        return layer;
    }

    /**
     * Reads a tile's properties element until its closing tag. Each value is typed by
     * classifyValue, with the same codes as readProperty, and stored in the tileset cache under
     * the tileset name and tile id. Unlike readProperty, name and value may appear in either
     * order, because both are gathered before anything is stored.
     */
    public static void readTileProperties(XmlPullParser parser, String tileset, int tileId) {
        try {
            while (true) {
                int next = parser.next();
                String tag = parser.getName();
                if (tag == null) {
                    continue;
                }

                if (next == XmlPullParser.END_TAG) {
                    if (tag.equals("properties")) {
                        return;
                    }
                } else if (tag.equals("property")) {
                    int attributeCount = parser.getAttributeCount();
                    String value = null;
                    String name = null;

                    for (int i = 0; i < attributeCount; ++i) {
                        String attributeName = parser.getAttributeName(i);
                        String attributeValue = parser.getAttributeValue(i);
                        if (attributeName.equals("name")) {
                            name = attributeValue;
                        } else if (attributeName.equals("value")) {
                            value = attributeValue;
                        }
                    }

                    int type = MapUtil.classifyValue(value);
                    MapState state = MapState.instance;
                    switch (type) {
                        case 0:
                            state.tilesets.putTileProperty(tileset, tileId, name, Integer.parseInt(value));
                            break;
                        case 1:
                            state.tilesets.putTileProperty(tileset, tileId, name, Float.parseFloat(value));
                            break;
                        case 2:
                            state.tilesets.putTileProperty(tileset, tileId, name, value);
                            break;
                        case 3:
                            state.tilesets.putTileProperty(tileset, tileId, name, Boolean.parseBoolean(value));
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new GdxRuntimeException(e);
        }
    }

    /**
     * Tileset-level counterpart of readTileProperties: the typed value is stored under the tileset
     * name through putProperty, which takes the value as its first argument. It ends at the
     * closing properties tag and rethrows parse errors as GdxRuntimeException.
     */
    public static void readTilesetProperties(XmlPullParser parser, String tileset) {
        try {
            while (true) {
                int next = parser.next();
                String tag = parser.getName();
                if (tag == null) {
                    continue;
                }

                if (next == XmlPullParser.END_TAG) {
                    if (tag.equals("properties")) {
                        return;
                    }
                } else if (tag.equals("property")) {
                    int attributeCount = parser.getAttributeCount();
                    String value = null;
                    String name = null;

                    for (int i = 0; i < attributeCount; ++i) {
                        String attributeName = parser.getAttributeName(i);
                        String attributeValue = parser.getAttributeValue(i);
                        if (attributeName.equals("name")) {
                            name = attributeValue;
                        } else if (attributeName.equals("value")) {
                            value = attributeValue;
                        }
                    }

                    int type = MapUtil.classifyValue(value);
                    MapState state = MapState.instance;
                    switch (type) {
                        case 0:
                            state.tilesets.putProperty(Integer.parseInt(value), tileset, name);
                            break;
                        case 1:
                            state.tilesets.putProperty(Float.parseFloat(value), tileset, name);
                            break;
                        case 2:
                            state.tilesets.putProperty(value, tileset, name);
                            break;
                        case 3:
                            state.tilesets.putProperty(Boolean.parseBoolean(value), tileset, name);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new GdxRuntimeException(e);
        }
    }

    /**
     * Adds the object's x and y attributes to every vertex pair in place, so an object at (100,
     * 50) turns (10, 20) into (110, 70). Both attributes must exist, and the array must have even
     * length, because each step also reads index i + 1.
     */
    public static void offsetPoints(ArrayMap attributes, float[] points) {
        float x = Float.parseFloat((String) attributes.get("x"));
        float y = Float.parseFloat((String) attributes.get("y"));

        for (int i = 0; i < points.length; i += 2) {
            float pointX = points[i];
            int next = i + 1;
            float pointY = points[next];
            points[i] = pointX + x;
            points[next] = pointY + y;
        }
    }

    // format: 0 xml, 1 csv, 2 base64, 3 base64 + gzip, 4 base64 + zlib
    public final void decodeTileData(int format) {
        // Decodes dataLines into gids according to format. Format 0 parses each stored string, 1
        // parses the first chunk as CSV, 2 turns base64 bytes into ints through
        // MapUtil.bytesToInts, and 3 and 4 inflate those bytes with gzip or zlib first. gids is
        // cleared first, so a previous layer's values never carry over. A decompression
        // IOException is printed and leaves gids empty. Format 0 strings are parsed unsigned, as
        // in parseIntList.
        Array gids = this.gids;
        gids.clear();
        Array dataLines = this.dataLines;
        if (format == 0) {
            Iterator iterator = dataLines.iterator();
            while (iterator.hasNext()) {
                gids.add(Integer.valueOf(Integer.parseUnsignedInt((String) iterator.next())));
            }
        } else if (format == 1) {
            this.addGids(parseIntList((String) dataLines.get(0)));
        } else if (format == 2) {
            byte[] bytes = this.decodeBase64Data();
            if (bytes != null) {
                this.addGids(MapUtil.bytesToInts(bytes));
            }
        } else if (format == 3) {
            try {
                byte[] bytes = this.decodeBase64Data();
                if (bytes != null) {
                    this.addGids(GzipTileData.decode(bytes));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (format == 4) {
            try {
                byte[] bytes = this.decodeBase64Data();
                if (bytes != null) {
                    this.addGids(ZlibTileData.decode(bytes));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the first data chunk from base64 after removing the newlines, spaces and commas the
     * data text may contain. Other characters, such as carriage returns or tabs, stay in, and the
     * basic java.util.Base64 decoder throws IllegalArgumentException for them.
     */
    public final byte[] decodeBase64Data() {
        char[] chars = ((String) this.dataLines.get(0)).toCharArray();
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            if (c != '\n' && c != ' ' && c != ',') {
                builder.append(c);
            }
        }

        String data = builder.toString();
        byte[] bytes = null;
        if (data != null) {
            bytes = Base64.getDecoder().decode(data);
        }

        return bytes;
    }

    /**
     * Entry point. It clears editor UI and state, parses the stream, and returns true only when
     * the closing map tag is reached; a parser error, or a document that ends without that tag,
     * returns false. Before parsing it clears pending toggles, tile buttons, the palette overlay
     * of the selected tileset and every stage actor named polygon or polyline. It then resets host
     * state and this loader's layer and animation lists.
     */
    public final boolean load(InputStream stream) {
        MapState state = MapState.instance;
        // The preference is read on every load, so its current value applies to each map loaded
        // with the same loader.
        this.useContentResolver = ((MainActivity) state.host.activity).getBooleanPref("dpc");
        MapEditorScreen screen = (MapEditorScreen) state.host.screen;
        if (screen != null) {
            screen.clearPendingToggles();
            screen.clearTileButtons();
            TilesetPalette palette = state.palette;
            palette.clearOverlay(palette.selectedTileset);
            Array actors = screen.stage.getActors();

            // walks backwards so that removing an actor does not skip the one after it
            for (int index = actors.size - 1; index >= 0; --index) {
                Actor actor = (Actor) actors.get(index);
                String actorName = actor.getName();
                if (actorName != null && (actorName.equals("polygon") || actorName.equals("polyline"))) {
                    actor.remove();
                }
            }
        }

        state.host.resetState();
        this.animatedTiles.clear();
        this.layerStack.clear();

        XmlPullParser parser;
        try {
            parser = Xml.newPullParser();
            // Namespace processing is off, so element names are matched exactly as written,
            // prefixes included.
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            parser.setInput(stream, null);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        }

        try {
            // nextTag skips whitespace and throws if it meets other text, so each reader must
            // leave the parser where only tags follow. That exception is caught below, and load
            // returns false.
            while (parser.nextTag() != XmlPullParser.END_DOCUMENT) {
                int eventType = parser.getEventType();
                String name = parser.getName();
                Stack layers = this.layerStack;
                // End tags are ignored except the map's, including layer end tags that a reader
                // left unconsumed.
                if (eventType == XmlPullParser.END_TAG) {
                    if (name.equals("map")) {
                        while (!layers.empty()) {
                            ObjectTileLayer layer = (ObjectTileLayer) layers.pop();
                            LayerGroup group = state.layerGroup;
                            String layerName = layer.getName();
                            layer.setName(layerName);
                            group.layers.add(layer);
                        }

                        // Runs last, so regions from every tileset in the file are registered
                        // before the frame tiles look them up.
                        this.applyAnimations();
                        return true;
                    }
                } else {
                    switch (name) {
                        case "map":
                            readMapAttributes(parser);
                            break;
                        case "properties":
                            readMapProperties(parser);
                            break;
                        case "tileset":
                            this.readTileset(parser);
                            break;
                        // layerType records where the layer came from: 1 for a tile layer, 2 for
                        // an object group.
                        case "layer": {
                            ObjectTileLayer layer = this.readTileLayer(parser);
                            layers.add(layer);
                            layer.layerType = 1;
                            break;
                        }
                        case "objectgroup": {
                            ObjectTileLayer layer = readObjectGroup(parser);
                            layer.layerType = 2;
                            layers.add(layer);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }

            return false;
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Places the decoded gids into layer cells row by row. Rows count down from the top, because
     * row 0 is the bottom of a libGDX tile layer while TMX data starts at the top left. With width
     * 3 and height 2, gids 0 to 2 go to row 1 and gids 3 to 5 to row 0. A gid of 0 or less leaves
     * the cell empty; this includes values with the top bit set, which parse as negative. A gid
     * with no region also leaves the cell empty.
     */
    public final void fillLayer(ObjectTileLayer layer) {
        int width = layer.getWidth();
        int row = layer.getHeight() - 1;
        Array gids = this.gids;
        gids.shrink();
        int column = 0;

        for (int i = 0; i < gids.size; ++i) {
            int gid = (Integer) gids.get(i);
            // The wrap check runs before placing, so the index that reaches width moves to column
            // 0 of the next row down.
            if (column >= width) {
                --row;
                column = 0;
            }

            if (gid > 0) {
                TextureRegion region = MapState.instance.tilesets.getRegion(gid);
                if (region != null) {
                    // Each placed cell gets its own tile object, carrying the gid as its id.
                    StaticTiledMapTile tile = new StaticTiledMapTile(region);
                    tile.setId(gid);
                    TiledMapTileLayer.Cell cell = new TiledMapTileLayer.Cell();
                    cell.setTile(tile);
                    layer.setCell(column, row, cell);
                }
            }

            ++column;
        }
    }

    /**
     * Fills dataLines from the current data element. For format 0 it walks to the closing data tag
     * and keeps the gid attribute of every tile start tag whose first attribute is gid. For the
     * text formats it advances once and keeps that event if it is text. The loop then stops,
     * because the event is no longer the data start tag, so at most one chunk is stored and the
     * parser is left on that text.
     */
    public final void readData(XmlPullParser parser, int format) throws IOException, XmlPullParserException {
        Array dataLines = this.dataLines;
        dataLines.clear();
        if (format == 0) {
            int eventType = parser.getEventType();
            String name = parser.getName();

            for (; eventType != XmlPullParser.END_TAG || !name.equalsIgnoreCase("data"); eventType = parser.next(), name = parser.getName()) {
                if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("tile") && parser.getAttributeCount() > 0) {
                    String attributeName;
                    try {
                        attributeName = parser.getAttributeName(0);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        return;
                    }

                    if (attributeName.equals("gid")) {
                        dataLines.add(parser.getAttributeValue(0));
                    }
                }
            }
            return;
        }

        if (format == 1 || format == 2 || format == 3 || format == 4) {
            int eventType = parser.getEventType();
            for (String name = parser.getName(); eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("data"); name = parser.getName()) {
                eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    dataLines.add(parser.getText());
                }
            }
        }
    }

    /**
     * Builds a tile layer: the attributes size it through createLayer, properties children go into
     * its properties, and the data element is decoded into cells. It returns at the first end tag
     * its own loop meets. With text-encoded data that is the closing data tag, and load then
     * ignores the layer's closing tag. Parse errors are printed and the layer read so far is
     * returned.
     */
    public final ObjectTileLayer readTileLayer(XmlPullParser parser) {
        ArrayMap attributes = new ArrayMap(0);
        int attributeCount = parser.getAttributeCount();

        for (int i = 0; i < attributeCount; ++i) {
            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }

        MapProperties mapProperties = MapState.instance.mapProperties;
        ObjectTileLayer layer = createLayer(attributes, ((Integer) mapProperties.get("tileWidth")).intValue(),
                ((Integer) mapProperties.get("tileHeight")).intValue());
        MapProperties properties;
        if (layer != null) {
            properties = layer.getProperties();
        } else {
            properties = null;
        }

        try {
            while (true) {
                if (parser.next() == XmlPullParser.END_TAG) {
                    return layer;
                }

                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if (name.equals("properties")) {
                    if (properties != null) {
                        readProperties(parser, properties);
                    }
                } else if (name.equals("data")) {
                    int dataAttributeCount = parser.getAttributeCount();
                    String encoding = null;
                    String compression = null;

                    for (int i = 0; i < dataAttributeCount; ++i) {
                        String attributeName = parser.getAttributeName(i);
                        String attributeValue = parser.getAttributeValue(i);
                        if (attributeName.equals("compression")) {
                            compression = attributeValue;
                        } else if (attributeName.equals("encoding")) {
                            encoding = attributeValue;
                        }
                    }

                    // Format codes match decodeTileData. Encoding alone picks base64 as 2, csv as
                    // 1 and anything else as 0. Encoding plus compression picks gzip as 3 or zlib
                    // as 4. Any other pair, or compression without encoding, stays 0, so encoding
                    // base64 with compression zstd gives 0.
                    int format = 0;
                    if (encoding != null && compression == null) {
                        if (encoding.equals("base64")) {
                            format = 2;
                        } else if (encoding.equals("csv")) {
                            format = 1;
                        } else {
                            format = 0;
                        }
                    }

                    if (encoding != null && compression != null) {
                        if (compression.equals("gzip")) {
                            format = 3;
                        } else if (compression.equals("zlib")) {
                            format = 4;
                        }
                    }

                    // Only the format of the last data element read is kept in AppSettings, so a
                    // map with mixed encodings records the final one.
                    AppSettings.instance.formatIndex = format;
                    this.readData(parser, format);
                    // A data element that produced no lines leaves the layer empty and gids as it
                    // was.
                    if (this.dataLines.size > 0) {
                        this.decodeTileData(format);
                        this.fillLayer(layer);
                    }
                }
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            return layer;
        }
    }

    /**
     * Reads a tileset element. Its attributes are collected, an external source is imported at
     * once to learn the name, and metadata is cached under that name. Properties, image and tile
     * children are then read until the closing tileset tag. Attributes apply in document order, so
     * a name attribute after source overrides the imported name. Spacing and margin start at -1,
     * so an explicit 0 is stored while a missing attribute is not.
     */
    public final void readTileset(XmlPullParser parser) {
        int attributeCount = parser.getAttributeCount();
        String name = null;
        String trans = null;
        String source = null;
        int tileWidth = 0;
        int tileHeight = 0;
        int firstGid = 0;
        int columns = 0;
        int tileCount = 0;
        int spacing = -1;
        int margin = -1;
        MapState state = MapState.instance;

        for (int i = 0; i < attributeCount; ++i) {
            String attributeName = parser.getAttributeName(i);
            String attributeValue = parser.getAttributeValue(i);
            switch (attributeName) {
                case "spacing":
                    spacing = Integer.parseInt(attributeValue);
                    break;
                case "margin":
                    margin = Integer.parseInt(attributeValue);
                    break;
                case "source":
                    // External tilesets are opened through the ContentResolver from a location
                    // resolved against the prd preference. A null stream from the resolver shows a
                    // not-found dialog, and an empty or unreadable stream, or an unresolved
                    // location, leaves the name null.
                    if (this.useContentResolver) {
                        String location = ((MainActivity) state.host.activity).getPref("plp");
                        ResolverProvider resolver = state.host.activity;
                        String path = nB.b(location, Uri.encode("/" + attributeValue));
                        ContentResolver contentResolver = resolver.getContentResolver();
                        Uri uri = DocumentUtils.resolveUri(((MainActivity) state.host.activity).getPref("prd"), path);
                        if (uri != null) {
                            InputStream stream = null;
                            try {
                                stream = contentResolver.openInputStream(uri);
                                if (stream != null && stream.available() > 0) {
                                    name = importTilesetAndClose(stream, path);
                                } else {
                                    name = null;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                name = null;
                            } finally {
                                StreamUtils.closeQuietly(stream);
                                if (stream == null) {
                                    String message = state.textBundle.get("file") + attributeValue + "  "
                                            + state.textBundle.get("not_found");
                                    ((MainActivity) state.host.activity).showDialog("", message);
                                }
                            }
                        } else {
                            name = null;
                        }
                    } else {
                        // Without the content resolver, the tileset is read from bundled assets
                        // using the decoded part of the path from a fixed folder name onward. An
                        // IOException shows the not-found dialog.
                        AssetManager assets = ((MainActivity) state.host.activity).getResources().getAssets();
                        String path = nB.b(((MainActivity) state.host.activity).getPref("plp"), Uri.encode("/" + attributeValue));
                        int index = path.indexOf("TMEditor");
                        String assetPath = Uri.decode(index > 0 ? path.substring(index) : null);
                        if (assetPath != null) {
                            try {
                                InputStream stream = assets.open(assetPath);
                                if (stream.available() > 0) {
                                    name = importTilesetAndClose(stream, path);
                                } else {
                                    stream.close();
                                    name = null;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                ((MainActivity) state.host.activity).showDialog("", state.textBundle.get("file") + attributeValue + "  "
                                        + state.textBundle.get("not_found"));
                            }
                        } else {
                            name = null;
                        }
                    }
                    // The raw source value is kept so it can be stored in tsxSources once the name
                    // is known.
                    source = attributeValue;
                    break;
                case "tilecount":
                    tileCount = Integer.parseInt(attributeValue);
                    break;
                case "tilewidth":
                    tileWidth = Integer.parseInt(attributeValue);
                    break;
                case "firstgid":
                    firstGid = Integer.parseInt(attributeValue);
                    break;
                case "tileheight":
                    tileHeight = Integer.parseInt(attributeValue);
                    break;
                case "name":
                    name = attributeValue;
                    break;
                case "trans":
                    trans = attributeValue;
                    break;
                case "columns":
                    columns = Integer.parseInt(attributeValue);
                    break;
                default:
                    break;
            }
        }

        // Nothing is cached for a tileset without a name, and its children are then read with a
        // null name.
        if (name != null) {
            TilesetCache tilesets = state.tilesets;
            // The tile size is stored only when both sides are given and the cached width differs
            // from the new one.
            if (tileWidth != 0 && tileHeight != 0 && (float) tilesets.getTileWidth(name) != tileWidth) {
                tilesets.tileWidths.put(name, Integer.valueOf(tileWidth));
                tilesets.tileHeights.put(name, Integer.valueOf(tileHeight));
            }

            if (firstGid > 0) {
                tilesets.firstIdCache.put(name, Integer.valueOf(firstGid));
            }

            if (columns > 0) {
                tilesets.columns.put(name, Integer.valueOf(columns));
            }

            if (tileCount > 0) {
                tilesets.tileCounts.put(name, Integer.valueOf(tileCount));
            }

            if (spacing >= 0) {
                tilesets.spacings.put(name, Integer.valueOf(spacing));
            }

            if (margin >= 0) {
                tilesets.margins.put(name, Integer.valueOf(margin));
            }

            if (trans != null) {
                tilesets.transColors.put(name, trans);
            }

            if (source != null) {
                tilesets.tsxSources.put(name, source);
            }
        } else {
            name = null;
        }

        // getName is null for text events, so the inner do-while skips to the next tag. End tags
        // other than the closing tileset tag, such as those of children, are passed over.
        while (true) {
            try {
                while (true) {
                    int next;
                    String tag;
                    do {
                        next = parser.next();
                        tag = parser.getName();
                    } while (tag == null);

                    if (next == XmlPullParser.END_TAG) {
                        if (tag.equals("tileset")) {
                            return;
                        }
                        continue;
                    }

                    if (tag.equals("properties")) {
                        readTilesetProperties(parser, name);
                    }

                    if (tag.equals("image")) {
                        this.readImage(parser, name);
                    }

                    if (tag.equals("tile")) {
                        this.readTile(parser, name);
                    }
                }
            } catch (XmlPullParserException | IOException e) {
                throw new GdxRuntimeException(e);
            }
        }
    }

    /**
     * Loads a tileset image and registers it, but only when the plp project location lies within
     * the prd project root; otherwise a dialog says the project must be inside the project
     * directory. The image location is derived from the source attribute, and the bytes are read
     * either through the ContentResolver or from assets. The tileset is then added under its name,
     * with "2" appended if the cache already holds that name. A missing file or unreadable image
     * shows an image-not-found dialog naming the location searched.
     */
    public final void readImage(XmlPullParser parser, String name) {
        String tilesetName = name;
        if (!parser.getName().equals("image")) {
            return;
        }

        int attributeCount = parser.getAttributeCount();
        String source = null;
        String trans = null;
        int imageWidth = 0;
        int imageHeight = 0;

        for (int i = 0; i < attributeCount; ++i) {
            String attributeName = parser.getAttributeName(i);
            String attributeValue = parser.getAttributeValue(i);
            switch (attributeName) {
                case "height":
                    imageHeight = Integer.parseInt(attributeValue);
                    break;
                case "source":
                    source = attributeValue;
                    break;
                case "trans":
                    trans = attributeValue;
                    break;
                case "width":
                    imageWidth = Integer.parseInt(attributeValue);
                    break;
                default:
                    break;
            }
        }

        MapState state = MapState.instance;
        MainActivity activity = (MainActivity) state.host.activity;
        String projectRoot = activity.getPref("prd");
        String projectLocation = activity.getPref("plp");
        if (DocumentUtils.isWithin(Uri.parse(projectRoot), Uri.parse(projectLocation))) {
            ContentResolver contentResolver = state.host.activity.getContentResolver();
            String imagePath;
            boolean found;
            // Sources with a slash after the first character are resolved relative to the project
            // location. Other sources are searched by file name with findDocument, first under the
            // location and then under the root.
            if (source.lastIndexOf("/") > 0) {
                // Each leading "../" splits off an empty part, and each empty part strips the last
                // encoded separator %2F from the location. "../../img/a.png" splits into "", "",
                // "img/a.png", so the path climbs two levels before the last part is appended,
                // encoded. If no separator is left to strip, parent becomes null and no path is
                // built.
                if (source.contains("../")) {
                    String[] parts = source.split("\\.\\./");
                    String parent = null;

                    for (String part : parts) {
                        if (part.equals("")) {
                            if (parent == null) {
                                int index = projectLocation.lastIndexOf("%2F");
                                if (index > 0) {
                                    parent = projectLocation.substring(0, index);
                                    continue;
                                }
                            } else {
                                int index = parent.lastIndexOf("%2F");
                                if (index > 0) {
                                    parent = parent.substring(0, index);
                                    continue;
                                }
                            }
                            parent = null;
                        }
                    }

                    if (parent != null) {
                        imagePath = parent + Uri.encode("/" + parts[parts.length - 1]);
                    } else {
                        imagePath = null;
                    }
                } else if (source.contains("/")) {
                    imagePath = projectLocation + Uri.encode("/".concat(source));
                } else {
                    imagePath = null;
                }

                // A path that is not yet a full URI is resolved against the project root.
                if (imagePath != null && !DocumentUtils.isFullUri(imagePath)) {
                    imagePath = DocumentUtils.resolveUri(projectRoot, imagePath).toString();
                }

                found = true;
            } else {
                Uri uri = DocumentUtils.findDocument(contentResolver,
                        DocumentUtils.isFullUri(projectLocation) ? DocumentUtils.resolveUri(projectRoot, projectLocation) : null,
                        source);
                if (uri == null) {
                    uri = DocumentUtils.findDocument(contentResolver, Uri.parse(activity.getPref("prd")), source);
                }

                if (uri == null) {
                    found = false;
                    imagePath = null;
                } else {
                    imagePath = uri.toString();
                    found = true;
                }
            }

            if (imagePath != null) {
                String fileName = DocumentUtils.getFileName(imagePath);
                byte[] bytes;
                // Through the ContentResolver, the image is decoded to a Bitmap and re-encoded as
                // PNG, so the cache receives PNG bytes whatever the file's format; PNG ignores the
                // quality value 100. A failure at any step yields no bytes.
                if (this.useContentResolver) {
                    Uri uri = Uri.parse(imagePath);
                    Context context = (MainActivity) state.host.activity;
                    ParcelFileDescriptor descriptor = null;
                    Bitmap bitmap;
                    try {
                        descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                        FileDescriptor fileDescriptor;
                        if (descriptor != null) {
                            fileDescriptor = descriptor.getFileDescriptor();
                        } else {
                            fileDescriptor = null;
                        }
                        bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    } catch (Exception e) {
                        e.printStackTrace();
                        bitmap = null;
                    } finally {
                        if (descriptor != null) {
                            try {
                                descriptor.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (bitmap != null) {
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                        bytes = output.toByteArray();
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        bytes = null;
                    }
                } else {
                    // From assets, the decoded path from the fixed folder name onward is opened
                    // and read with a single read of available() bytes.
                    AssetManager assets = activity.getResources().getAssets();
                    int index = imagePath.indexOf("TMEditor");
                    String assetPath = Uri.decode(index > 0 ? imagePath.substring(index) : null);
                    InputStream stream = null;
                    try {
                        stream = assets.open(assetPath);
                        int available = stream.available();
                        if (available > 0) {
                            bytes = new byte[available];
                            stream.read(bytes);
                        } else {
                            bytes = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        bytes = null;
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (bytes != null) {
                    AppSettings settings = AppSettings.instance;
                    // The tileset pane height is the scaled tile size plus scale * 35, so scale 2
                    // adds 70.
                    float scaledTileSize = MapUtil.getScaledTileSize();
                    settings.tilesetPaneHeight = settings.scale * 35.0F + scaledTileSize;
                    String[] names = state.tilesets.getNames();
                    int length = names.length;

                    // A name already in the cache gets a single "2" appended, so "terrain" becomes
                    // "terrain2". The check runs once, and the suffixed name is not checked again.
                    for (int i = 0; i < length; ++i) {
                        if (names[i].equals(name)) {
                            tilesetName = name + "2";
                            break;
                        }
                    }

                    int tileWidth = state.tilesets.getTileWidth(tilesetName);
                    int tileHeight = state.tilesets.getTileHeight(tilesetName);
                    TilesetCache tilesets = state.tilesets;
                    ArrayMap regions = tilesets.regions;
                    // Regions and mask regions already cached under this name are removed first,
                    // so none of them remain alongside the newly added image.
                    if (regions.containsKey(tilesetName)) {
                        regions.removeKey(tilesetName);
                        tilesets.maskRegions.removeKey(tilesetName);
                    }

                    if (trans != null) {
                        state.tilesets.transColors.put(tilesetName, trans);
                    }

                    if (imageWidth > 0 && imageHeight > 0) {
                        state.tilesets.imageWidths.put(tilesetName, Integer.valueOf(imageWidth));
                        state.tilesets.imageHeights.put(tilesetName, Integer.valueOf(imageHeight));
                    }

                    state.tilesets.imageSources.put(tilesetName, source);
                    if (fileName != null) {
                        state.tilesets.imageFileNames.put(tilesetName, fileName);
                    }

                    state.tilesets.addTileset(bytes, tilesetName, imagePath, tileWidth, tileHeight);
                    state.palette.attachMap(state.tilesets);
                    state.palette.reload();
                } else {
                    found = false;
                }
            }

            // found is false when the name search failed or no bytes could be read. The dialog
            // shows the display name of the resolved path, or the project location when there is
            // none.
            if (!found) {
                String location = imagePath != null ? DocumentUtils.displayName(imagePath) : projectLocation;
                ResolverProvider resolver = state.host.activity;
                String title = state.textBundle.get("title_image_not_found") + " " + source;
                String message = state.textBundle.get("message_file_must_location") + "\n" + DocumentUtils.displayName(location);
                ((MainActivity) resolver).showDialog(title, message);
            }
        } else {
            ResolverProvider resolver = state.host.activity;
            String rootName = DocumentUtils.displayName(projectRoot);
            ((MainActivity) resolver)
                    .showDialog("TMEditor cannot load the project.\nThe project must be in the TMEditor project directory.",
                    rootName);
        }
    }

    /**
     * Reads one tile element of a tileset until its closing tag; its first attribute must be the
     * local id. An animation child becomes an AnimatedTileSet recorded both in animatedTiles and
     * in the palette. A properties child is stored per tile.
     */
    public final void readTile(XmlPullParser parser, String tileset) {
        int tileId = Integer.parseInt(parser.getAttributeValue(0));

        try {
            while (true) {
                int next = parser.next();
                String tag = parser.getName();
                if (tag == null) {
                    continue;
                }

                if (next == XmlPullParser.END_TAG) {
                    if (tag.equals("tile")) {
                        return;
                    }
                } else {
                    if (tag.equals("animation")) {
                        AnimatedTileSet animation = new AnimatedTileSet();
                        animation.localId = tileId;
                        readAnimationFrames(parser, animation, tileset);
                        // The first frame's global id is kept for the palette position lookup in
                        // applyAnimations; this needs at least one valid frame.
                        animation.firstFrameId = animation.getTileAt(0).getId();
                        this.animatedTiles.add(animation);
                        MapState.instance.palette.addAnimation(animation, tileset);
                    }

                    if (tag.equals("properties")) {
                        readTileProperties(parser, tileset, tileId);
                    }
                }
            }
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        } catch (XmlPullParserException e) {
            throw new GdxRuntimeException(e);
        }
    }

    /**
     * Appends decoded ints to gids; decodeTileData clears gids before calling it.
     */
    public final void addGids(int[] values) {
        for (int i = 0; i < values.length; ++i) {
            this.gids.add(Integer.valueOf(values[i]));
        }
    }

    /**
     * Runs once the whole map is read. Every placeholder frame tile gets the region for its global
     * id, and each animation stores the palette position of its first frame as offsetX and
     * offsetY. When getTilePosition returns null, the earlier offsets stay.
     */
    public final void applyAnimations() {
        Array animations = this.animatedTiles;
        if (animations.size > 0) {
            for (int i = 0; i < animations.size; ++i) {
                AnimatedTileSet animation = (AnimatedTileSet) animations.get(i);
                // The frame tiles are the keys of the animation's tiles map, copied to an array
                // before their regions are set.
                Array tiles = animation.tiles.keys().toArray();

                for (int k = 0; k < tiles.size; ++k) {
                    StaticTiledMapTile tile = (StaticTiledMapTile) tiles.get(k);
                    int id = tile.getId();
                    TextureRegion region = MapState.instance.tilesets.getRegion(id);
                    tile.setTextureRegion(region);
                }

                Vector2 position = MapState.instance.palette.getTilePosition(animation.firstFrameId, this.offset);
                if (position != null) {
                    float x = position.x;
                    float y = position.y;
                    animation.offsetX = x;
                    animation.offsetY = y;
                }
            }
        }
    }

}
