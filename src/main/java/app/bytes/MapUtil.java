/*
 * Static helpers for a libGDX tile map editor: converting between cell coordinates and row-major
 * indices, packing tile data as little-endian 32-bit integers, and reading tile and map sizes from
 * the shared MapState singleton's map properties, with 32 as the fallback. They also build the
 * opposite or snapshot form of map edits (add becomes remove, cells are captured as they are now),
 * look up property maps on the editor's object types, and flip y coordinates between screen, map
 * and object conventions. The shared state read here is MapState.instance, AppSettings.instance
 * (scale and screenHeight) and the tmpVector scratch vector.
 */
package app.bytes;

import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.editor.TilesetCache;

import app.mapedit.CompositeTileEdit;
import app.mapedit.MapObjectEdit;
import app.mapedit.ObjectAddEdit;
import app.mapedit.ObjectRemoveEdit;
import app.mapedit.ShapeAddEdit;
import app.mapedit.ShapeEdit;
import app.mapedit.ShapeRemoveEdit;
import app.mapedit.TileClearEdit;
import app.mapedit.TileEdit;
import app.mapedit.TileSetEdit;

import app.objects.TileObject;
import app.objects.CircleObject;
import app.objects.EllipseObject;
import app.objects.PolygonObject;
import app.objects.PolylineObject;
import app.objects.RectangleObject;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.CircleMapObject;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

/**
 * All members are static and there is no instance state, so callers use the methods through the
 * class name.
 */
public abstract class MapUtil
{
    /**
     * Scratch vector that absScaledDelta overwrites and returns on each call; it is public, so any
     * writer elsewhere changes it too.
     */
    public static final Vector2 tmpVector = new Vector2();

    /**
     * Returns the absolute per-axis distance from p to o divided by the matching scale, e.g.
     * o=(10,4), p=(30,1), s=(2,1) gives (10,3). The result is the shared tmpVector, so the next
     * call overwrites it; copy it if it must be kept.
     */
    public static synchronized Vector2 absScaledDelta(float oX, float oY, float pX, float pY, float sX, float sY)
    {
        float x, y;
        x = (oX - pX) / sX;
        y = (oY - pY) / sY;
        tmpVector.set(x < 0 ? x * -1f : x, y < 0 ? y * -1f : y);

        return tmpVector;
    }

    /**
     * Sorts a property value into a type code: 3 for "true"/"false", 2 for plain text, 1 for
     * decimals, 4 for names with a three-letter suffix after the last period, 0 for digits only.
     * val must be a String, Integer, Float or Boolean, because any other type leaves value null
     * and the first equals call throws.
     */
    public static int classifyValue(Object val)
    {
        int ret = -1;
        String value = null;

        if (val instanceof String)
        {
            value = (String) val;
        }
        else if (val instanceof Integer)
        {
            value = val.toString();
        }
        else if (val instanceof Float)
        {
            value = val.toString();
        }
        else if (val instanceof Boolean)
        {
            value = val.toString();
        }

        // if value contains any alphabetical characters without any periods,
        // its a string
        if (value.equals("true") || value.equals("false"))
        {
            ret = 3;
        }
        else if (value.equals(""))
        {
            ret = 2;
        }
        else if (Pattern.compile("[0-9]").matcher(value).find() &&
            Pattern.compile("[.]").matcher(value).find() &&
            Pattern.compile("[^a-z^A-Z]").matcher(value).find())
        {
            // Any text with both a digit and a period ends up here, since a digit always matches
            // the third pattern; "1.5" and Float strings such as "2.0" give 1.
            ret = 1;
        }
        else if (Pattern.compile("[^0-9]").matcher(value).find())
        {
            // contains a mixed expression
            if (Pattern.compile("[^.]").matcher(value).find())
            {
                // looks like a file
                int idx = value.lastIndexOf('.');

                if (idx >= 0)
                {
                    String suffix = value.substring(idx + 1);

                    if (suffix.length() == 3)
                    {
                        // E.g. "map.png" gives 4, while "readme.md" (two-letter suffix) and
                        // "hello" (no period) give 2; a negative Integer such as "-5" also reaches
                        // the period-free branch and gives 2.
                        ret = 4;
                    }
                    else
                    {
                        ret = 2;
                    }
                }
                else
                {
                    ret = 2;
                }
            }
            else
            {
                // nothing but periods, so its a string
                ret = 2;
            }

        }
        else if (Pattern.compile("[0-9]").matcher(value).find())
        {
            // Only non-empty all-digit text gets here, e.g. "42" or Integer 7 gives 0.
            ret = 0;
        }
        return ret;
    }

    /**
     * Counts cells row by row until it reaches (cellX, cellY), giving cellY * cols + cellX; for
     * cols=4 the cell (1,2) gives 9. Coordinates outside the grid, negative ones included, are
     * never matched, so the result is cols * rows.
     */
    public static int cellIndex(final int cellX, final int cellY, final int cols, final int rows)
    {
        int ret = 0;

        for (int y = 0, found = 0; y < rows; y++)
        {
            for (int x = 0; x < cols; x++)
            {
                if (y == cellY  && x == cellX)
                {
                    found = 1;
                    break;
                }
                else
                {
                    ret++;
                }
            }
            if (found == 1)
            {
                break;
            }
        }
        return ret;
    }

    /**
     * Inverse of cellIndex: walks the grid in the same row-major order and returns {x, y}, e.g.
     * index 9 with cols=4 gives {1, 2}. An index of cols * rows or more gives null, and a negative
     * index is never matched, so an empty IntArray comes back.
     */
    public static IntArray cellCoords(final int index, final int cols, final int rows)
    {
        IntArray ret;

        if (index >= cols * rows)
        {
            ret = null;
        }
        else
        {
            ret = new IntArray(2);
            int foundIndex = 0;

            for (int y = 0, found = 0; y < rows; y++)
            {
                for (int x = 0; x < cols; x++)
                {
                    if (foundIndex == index)
                    {
                        ret.add(x, y);
                        found = 1;
                        break;
                    }
                    else
                    {
                        foundIndex++;
                    }
                }
                if (found == 1)
                {
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Reads each 4-byte group as a little-endian int, so bytes 01 00 00 00 give 1. The length must
     * be a multiple of 4, or the last group reads past the end of the array.
     */
    public static int[] bytesToInts(final byte[] fBytes)
    {
        int[] ret = new int[fBytes.length / 4];
        int x = 0;

        for (int i = 0; i < fBytes.length; i += 4)
        {
            int val = ByteBuffer.wrap(new byte[]
            {
                fBytes[i],
                fBytes[i + 1],
                fBytes[i + 2],
                fBytes[i + 3]
            }).order(ByteOrder.LITTLE_ENDIAN).getInt();

            // Negative values leave their slot at 0, while x still advances so later values keep
            // their positions.
            if (val >= 0)
            {
                ret[x] = val;
            }
            x++;
        }
        return ret;
    }

    /**
     * Appends a new visible, unlocked, fully opaque layer sized from the map's mapWidth,
     * mapHeight, tileWidth and tileHeight properties, named from the text bundle.
     */
    public static void addMapLayer(final boolean isTileLayer)
    {
        Object width, height, tileWidth, tileHeight;
        MapState mstate = MapState.instance;
        MapProperties mapProperties = mstate.mapProperties;

        // add a tile or object layer to the map
        width = mapProperties.get("mapWidth");
        height = mapProperties.get("mapHeight");
        tileWidth = mapProperties.get("tileWidth");
        tileHeight = mapProperties.get("tileHeight");

        // These casts unbox Integers, so a missing property throws NullPointerException and a
        // non-Integer value throws ClassCastException before anything is added.
        ObjectTileLayer tileLayer = new ObjectTileLayer((int)width, (int)height, (int)tileWidth, (int)tileHeight);
        String name = mstate.textBundle.get("tile_layer");

        if (isTileLayer)
        {
            // Type 1 marks a tile layer; countTiles relies on this value to count cells rather
            // than objects.
            tileLayer.layerType = 1;
        }
        else
        {
            tileLayer.layerType = 2;
            name = mstate.textBundle.get("object_layer");
        }
        tileLayer.setVisible(true);
        tileLayer.setOpacity(1.0f);
        tileLayer.locked = false;
        tileLayer.setName(name);
        mstate.layerGroup.layers.add(tileLayer);

        Array<ObjectTileLayer> sceneLayers = mstate.layerGroup.layers;
        // Trims the backing array to the current size.
        sceneLayers.shrink();

        // The new last layer becomes current only when there are at least two layers; with a
        // single layer currentIndex is left as it was.
        if (sceneLayers.size > 1)
        {
            mstate.layerGroup.currentIndex = sceneLayers.size - 1;
        }
    }

    /**
     * Builds the opposite object edit for the same layer and object references: an add becomes a
     * remove and a remove becomes an add. Any other MapObjectEdit gives null.
     */
    public static MapObjectEdit toggleWrapperType(final MapObjectEdit wrap)
    {
        // set the correct layer wrapper
        MapObjectEdit ret = null;

        if (wrap instanceof ObjectAddEdit)
        {
            ret = new ObjectRemoveEdit(wrap.layer, wrap.object);
        }
        else if (wrap instanceof ObjectRemoveEdit)
        {
            ret = new ObjectAddEdit(wrap.layer, wrap.object);
        }
        return ret;
    }

    /**
     * Builds a new composite with one edit per entry of wrap, in the same order, each recording
     * its cell as it is at the time of this call rather than what the original edit holds. A null
     * edit list gives an empty composite.
     */
    public static CompositeTileEdit copyTileGrid(final CompositeTileEdit wrap)
    {
        CompositeTileEdit grid = new CompositeTileEdit();

        if (wrap.edits != null)
        {
            for (int i = 0, sz = wrap.edits.size; i < sz; i++)
            {
                TileEdit edit = wrap.edits.get(i);
                grid.addEdit(copyTileEdit(edit));
            }
        }
        return grid;
    }

    /**
     * Returns the opposite shape edit with the same offsets and the same points reference: an add
     * becomes a remove and a remove becomes an add. Other ShapeEdit types give null.
     */
    public static ShapeEdit copyShape(final ShapeEdit wrap)
    {
        ShapeEdit additive;

        if (wrap instanceof ShapeAddEdit)
        {
            ShapeEdit mirror = wrap;
            additive = new ShapeRemoveEdit(mirror.offsetX, mirror.offsetY, mirror.points);
        }
        else if (wrap instanceof ShapeRemoveEdit)
        {
            ShapeEdit mirror = wrap;
            additive = new ShapeAddEdit(mirror.offsetX, mirror.offsetY, mirror.points);
        }
        else
        {
            additive = null;
        }
        return additive;
    }

    /** The edit that restores the cell of the given tile edit as it is now. */
    public static TileEdit copyTileEdit(final TileEdit edit)
    {
        // Only the layer and cell coordinates of edit are used; the tile it carries is ignored.
        return createTileAt(edit.layer, edit.tileX, edit.tileY);
    }

    /**
     * Captures a cell's current content as an edit that would restore it. A null layer gives null;
     * an empty cell, a cell without a tile, or a tile without a texture region gives a
     * TileClearEdit.
     */
    public static TileEdit createTileAt(final ObjectTileLayer layer, final int cellX, final int cellY)
    {
        TileEdit ret = null;

        if (layer != null)
        {
            TiledMapTileLayer.Cell cell = layer.getCell(cellX, cellY);

            if (cell == null)
            {
                // empty cell
                ret = new TileClearEdit(layer, cellX, cellY);
            }
            else
            {
                TiledMapTile tile = cell.getTile();

                if (tile != null)
                {
                    int tileId = tile.getId();

                    // copy the texture region of the tile
                    TextureRegion region = tile.getTextureRegion();

                    if (region != null)
                    {
                        // A new TextureRegion with the same texture and bounds is stored, so later
                        // changes to the tile's own region object do not alter this snapshot.
                        ret = new TileSetEdit(layer, new TextureRegion(region), tileId, cellX, cellY);
                    }
                    else
                    {
                        ret = new TileClearEdit(layer, cellX, cellY);
                    }
                }
                else
                {
                    ret = new TileClearEdit(layer, cellX, cellY);
                }
            }
        }
        return ret;
    }

    /**
     * Decodes the image and redraws it stretched into a pixmap scaled by AppSettings scale,
     * truncating each dimension, e.g. 64x40 at scale 1.5 becomes 96x60. The texture is created
     * without mipmaps.
     */
    public static Texture loadScaledTexture(final FileHandle fh)
    {
        Pixmap src = new Pixmap(fh);
        int scaledWidth = (int) (src.getWidth() * AppSettings.instance.scale);
        int scaledHeight = (int) (src.getHeight() * AppSettings.instance.scale);
        Pixmap scaledPix = new Pixmap(scaledWidth, scaledHeight, src.getFormat());
        scaledPix.drawPixmap(src,
            0,
            0,
            src.getWidth(),
            src.getHeight(),
            0,
            0,
            scaledPix.getWidth(),
            scaledPix.getHeight());
        Texture ret = new Texture(scaledPix, false);
        // The texture has already received the pixel data on creation, so both pixmaps are
        // released here.
        src.dispose();
        scaledPix.dispose();

        return ret;
    }

    /**
     * The int cast drops digits toward zero, so 3.14159 gives 3.14 and -1.239 gives -1.23; values
     * whose hundredfold exceeds the int range are clamped by the cast.
     */
    public static float truncateTo2Decimals(final float val)
    {
        return ((int) (val * 100f)) / 100f;
    }

    /**
     * Draws thickness rectangles, each one unit further out on every side than the last, so
     * thickness 3 draws offsets 0, 1 and 2 around the rectangle. The renderer must already be
     * begun; its shape type decides whether outlines or fills appear. Zero or negative thickness
     * draws nothing.
     */
    public static void drawBorderRects(ShapeRenderer renderer, Rectangle rectangle, int thickness)
    {
        for (int i = 0; i < thickness; i++)
        {
            renderer.rect(rectangle.x - i, rectangle.y - i, rectangle.width + i * 2, rectangle.height + i * 2);
        }
    }

    /**
     * For tile layers (type 1) counts non-null cells over the full width times height; any other
     * layer type reports its object count.
     */
    public static int countTiles(final ObjectTileLayer layer)
    {
        int ret;

        if (layer.layerType == 1)
        {
            ret = 0;
            int w = layer.getWidth();
            int h = layer.getHeight();

            for (int y = 0; y < h; y++)
            {
                for (int x = 0; x < w; x++)
                {
                    // A cell counts even when it holds no tile.
                    if (layer.getCell(x, y) != null)
                    {
                        ret++;
                    }
                }
            }
        }
        else
        {
            ret = layer.objects.getCount();
        }
        return ret;
    }

    /**
     * Returns the object's own properties map, so changes made through it change the object. Any
     * type not checked here gives null.
     */
    public static ArrayMap getPropertyMap(MapObject object)
    {
        ArrayMap ret = null;

        if (object instanceof RectangleObject)
        {
            ret = ((RectangleObject) object).properties;
        }
        else if (object instanceof EllipseObject)
        {
            ret = ((EllipseObject) object).properties;
        }
        else if (object instanceof PolylineObject)
        {
            ret = ((PolylineObject) object).properties;
        }
        else if (object instanceof PolygonObject)
        {
            ret = ((PolygonObject) object).properties;
        }
        else if (object instanceof CircleObject)
        {
            ret = ((CircleObject) object).properties;
        }
        else if (object instanceof TileObject)
        {
            ret = ((TileObject) object).properties;
        }
        return ret;
    }

    /**
     * Same dispatch as getPropertyMap, but for the customProperties map of each object type;
     * unchecked types give null.
     */
    public static ArrayMap getCustomPropertyMap(MapObject object)
    {
        ArrayMap ret = null;

        if (object instanceof RectangleObject)
        {
            ret = ((RectangleObject) object).customProperties;
        }
        else if (object instanceof EllipseObject)
        {
            ret = ((EllipseObject) object).customProperties;
        }
        else if (object instanceof PolylineObject)
        {
            ret = ((PolylineObject) object).customProperties;
        }
        else if (object instanceof PolygonObject)
        {
            ret = ((PolygonObject) object).customProperties;
        }
        else if (object instanceof CircleObject)
        {
            ret = ((CircleObject) object).customProperties;
        }
        else if (object instanceof TileObject)
        {
            ret = ((TileObject) object).customProperties;
        }
        return ret;
    }

    /**
     * Uses the "height" property when present, otherwise the map's tile height. The object must be
     * a type getPropertyMap recognises, or map is null and containsKey throws; a value that is
     * neither Integer nor Float throws ClassCastException.
     */
    public static float getObjectHeight(MapObject object)
    {
        float ret = getTileHeight();
        ArrayMap map = getPropertyMap(object);

        if (map.containsKey("height"))
        {
            Object tmp = map.get("height");

            if (tmp instanceof Integer)
            {
                ret = (Integer) tmp;
            }
            else
            {
                ret = (Float) tmp;
            }
        }
        return ret;
    }

    /**
     * Width counterpart of getObjectHeight, falling back to the map's tile width.
     */
    public static float getObjectWidth(MapObject object)
    {
        float ret = getTileWidth();
        ArrayMap map = getPropertyMap(object);

        if (map.containsKey("width"))
        {
            Object tmp = map.get("width");

            if (tmp instanceof Integer)
            {
                ret = (Integer) tmp;
            }
            else
            {
                ret = (Float) tmp;
            }
        }
        return ret;
    }

    /**
     * Larger of the tile width and height, e.g. 16x24 gives 24; if either is zero or negative the
     * result is 32.
     */
    public static int getTileSize()
    {
        int ret;
        int tW = getTileWidth();
        int tH = getTileHeight();

        if (tW > 0 && tH > 0)
        {
            ret = Math.max(tW, tH);
        }
        else
        {
            ret = 32;
        }
        return ret;
    }

    /**
     * Picks a display size of 32, 45, 55 or 60 from the tile size and AppSettings scale. Sizes 64,
     * 16, 8 and 4 share the bounds 1, 1.6 and 2.4, while size 32 uses 1, 1.5 and 2.5: at scale
     * 1.55 a 32 tile gives 55 but a 64 tile gives 45. Any other tile size, such as 24 or 48, gives
     * 32 at every scale.
     */
    public static int getScaledTileSize()
    {
        int ret = 32;
        int size = getTileSize();

        switch (size)
        {
            case 64:
            {
                if (AppSettings.instance.scale <= 1f)
                {
                    ret = 32;
                }
                else if (AppSettings.instance.scale > 1f && AppSettings.instance.scale <= 1.6f)
                {
                    ret = 45;
                }
                else if (AppSettings.instance.scale > 1.6f && AppSettings.instance.scale <= 2.4f)
                {
                    ret = 55;
                }
                else if (AppSettings.instance.scale > 2.4f)
                {
                    ret = 60;
                }
            }
            break;

            case 32:
            {
                if (AppSettings.instance.scale <= 1f)
                {
                    ret = 32;
                }
                else if (AppSettings.instance.scale > 1f && AppSettings.instance.scale <= 1.5f)
                {
                    ret = 45;
                }
                else if (AppSettings.instance.scale > 1.5f && AppSettings.instance.scale <= 2.5f)
                {
                    ret = 55;
                }
                else if (AppSettings.instance.scale > 2.5f)
                {
                    ret = 60;
                }
            }
            break;

            case 16:
            {
                if (AppSettings.instance.scale <= 1f)
                {
                    ret = 32;
                }
                else if (AppSettings.instance.scale > 1f && AppSettings.instance.scale <= 1.6f)
                {
                    ret = 45;
                }
                else if (AppSettings.instance.scale > 1.6f && AppSettings.instance.scale <= 2.4f)
                {
                    ret = 55;
                }
                else if (AppSettings.instance.scale > 2.4f)
                {
                    ret = 60;
                }
            }
            break;

            case 8:
            {
                if (AppSettings.instance.scale <= 1f)
                {
                    ret = 32;
                }
                else if (AppSettings.instance.scale > 1f && AppSettings.instance.scale <= 1.6f)
                {
                    ret = 45;
                }
                else if (AppSettings.instance.scale > 1.6f && AppSettings.instance.scale <= 2.4f)
                {
                    ret = 55;
                }
                else if (AppSettings.instance.scale > 2.4f)
                {
                    ret = 60;
                }
            }
            break;

            case 4:
            {
                if (AppSettings.instance.scale <= 1f)
                {
                    ret = 32;
                }
                else if (AppSettings.instance.scale > 1f && AppSettings.instance.scale <= 1.6f)
                {
                    ret = 45;
                }
                else if (AppSettings.instance.scale > 1.6f && AppSettings.instance.scale <= 2.4f)
                {
                    ret = 55;
                }
                else if (AppSettings.instance.scale > 2.4f)
                {
                    ret = 60;
                }
            }
            break;
        }
        return ret;
    }

    /**
     * Reads "tileHeight" from the map properties, falling back to 32 when there are no properties
     * or no such key; a non-Integer value throws ClassCastException.
     */
    public static int getTileHeight()
    {
        int ret = 32;

        MapState mstate = MapState.instance;
        MapProperties mapProperties = mstate.mapProperties;

        if (mapProperties != null)
        {
            Object tmp = mapProperties.get("tileHeight");

            if (tmp != null)
            {
                ret = (Integer) tmp;
            }
        }
        return ret;
    }

    /**
     * Width counterpart of getTileHeight with the same fallback of 32.
     */
    public static int getTileWidth()
    {
        int ret = 32;

        MapState mstate = MapState.instance;
        MapProperties mapProperties = mstate.mapProperties;

        if (mapProperties != null)
        {
            Object tmp = mapProperties.get("tileWidth");

            if (tmp != null)
            {
                ret = (Integer) tmp;
            }
        }
        return ret;
    }

    /**
     * Inverse of bytesToInts: writes each int as four little-endian bytes, reusing one 4-byte
     * scratch array, e.g. 258 becomes 02 01 00 00. A round trip keeps non-negative values but
     * turns negative ones into 0.
     */
    public static byte[] intsToBytes(final int[] i)
    {
        byte[] ret = new byte[4];
        byte[] bytes = new byte[i.length * 4];

        for (int x = 0; x < i.length; x++)
        {
            packIntLE(ret, i[x]);
            bytes[x * 4] = ret[0];
            bytes[x * 4 + 1] = ret[1];
            bytes[x * 4 + 2] = ret[2];
            bytes[x * 4 + 3] = ret[3];
        }
        return bytes;
    }

    /**
     * Writes the lowest byte of value into index 0 and the highest into index 3; fourbytes must
     * hold at least 4 bytes. The byte cast keeps only the low 8 bits of each shifted value, so
     * sign extension from the shift does no harm.
     */
    public static void packIntLE(byte[] fourbytes, int value)
    {
        fourbytes[3] = (byte) ((value & 0xff000000) >> 24);
        fourbytes[2] = (byte) ((value & 0x00ff0000) >> 16);
        fourbytes[1] = (byte) ((value & 0x0000ff00) >> 8);
        fourbytes[0] = (byte) (value & 0x000000ff);
    }

    /**
     * Tests a point given with y measured from the top of the screen against a rectangle whose y
     * is measured from the bottom. With screenHeight 600, tY=100 becomes 500, which lies inside a
     * rectangle at y=480 with height 40.
     */
    public static boolean containsPoint(Rectangle rectangle, float tX, float tY)
    {
        // invert
        tY = AppSettings.instance.screenHeight - tY;
        final float x1 = rectangle.x + 0f;
        final float y1 = rectangle.y + 0f;
        final float x2 = x1 + rectangle.width;
        final float y2 = y1 + rectangle.height + 0f;
        // Strict comparisons, so points exactly on an edge count as outside.
        return tX > x1 && tY > y1 && tX < x2 && tY < y2;
    }

    /**
     * The characters stripTrailingSpecials cuts text at.
     */
    public static final String[] specialChars = new String[]
        {
            "&",
            ">",
            "<",
            "\"",
            "'",
            "{",
            "}",
            "@",
            "^"
        };

    /**
     * Each pass cuts the text at the last occurrence of every special character, and passes repeat
     * until none remain. Every cut keeps a prefix, so the result is the text before the first
     * special character: "a<b>c" becomes "a<b" after the ">" cut, then "a" after the "<" cut. Text
     * without specials is returned unchanged; null text throws.
     */
    public static String stripTrailingSpecials(String text)
    {
        boolean notSafe;

        do
        {
            notSafe = false;

            for (String ch : specialChars)
            {
                if (text.contains(ch))
                {
                    int lastIndex = text.lastIndexOf(ch);

                    if (lastIndex != -1)
                    {
                        text = text.substring(0, lastIndex);
                    }
                }
            }

            // Rescan needed because cutting at the last occurrence of one character can leave
            // earlier occurrences of it and of characters already handled in this pass.
            for (String ch : specialChars)
            {
                if (text.contains(ch))
                {
                    notSafe = true;
                    break;
                }
            }
        }
        while(notSafe);
        return text;
    }

    /**
     * Looks up the tileset name for gid + 1 and subtracts that tileset's first id from gid + 1; if
     * the named tileset starts at 33, gid 40 gives 8.
     */
    public static int toLocalTileId(int gid)
    {
        TilesetCache tc = MapState.instance.tilesets;
        String tileSetName = tc.getTilesetName(gid + 1);
        return gid + 1 - tc.getFirstId(tileSetName);
    }

    /**
     * Flips y for map objects using mapHeight. With mapHeight 640, y 100 and height 32, a
     * rectangle gives 508 and an ellipse 508, while circles, polygons, polylines and texture
     * objects give 540. Other types return y unchanged.
     */
    public static float getObjectY(MapObject object, float mapHeight, float y, float height)
    {
        float ret = y;

        if (object instanceof RectangleMapObject)
        {
            ret = mapHeight - y - height;

            // Only rectangles are clamped: y 620 with height 32 gives -12, stored as 0; an ellipse
            // in the same spot keeps -12.
            if (ret < 0)
            {
                ret = 0;
            }
        }
        else if (object instanceof CircleMapObject)
        {
            ret = mapHeight - y;
        }
        else if (object instanceof EllipseMapObject)
        {
            ret = mapHeight - (y + height);
        }
        else if (object instanceof PolygonMapObject)
        {
            ret = mapHeight - y;
        }
        else if (object instanceof PolylineMapObject)
        {
            ret = mapHeight - y;
        }
        else if (object instanceof TextureMapObject)
        {
            ret = mapHeight - y;
        }
        return ret;
    }

    /** The centre of the polygon's bounding box. */
    public static Vector2 getCentre(PolygonMapObject object)
    {
        // A fresh Vector2 is returned on each call, so unlike absScaledDelta the result can be
        // kept.
        return object.getPolygon().getBoundingRectangle().getCenter(new Vector2());
    }
}
