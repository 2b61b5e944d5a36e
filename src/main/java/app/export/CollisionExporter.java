/*
 * Converts the given editor polygons into per-tile collision paths and writes them as
 * collision.txt and collision.bin into the document folder named by exportUri. Each polygon's
 * vertices are turned into map pixels and assigned to one map cell by a column and row vote. They
 * are then rewrapped to tile-local coordinates with y flipped, and stored by cell index in
 * pathVertices. The cells are sorted and turned into closed loops of segments with unit normals,
 * which are formatted as text lines. The binary file is built by re-parsing those same lines, so
 * both files carry the same floored values. The working maps are fields of the shared INSTANCE
 * that each export clears and refills, so two exports must not run at once.
 */
package app.export;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.bytes.DocumentUtils;
import app.bytes.MapUtil;
import app.editor.MapState;
import app.editor.ResolverProvider;
import app.objects.PolygonObject;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntArray;
import com.cysato.app.android.MainActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

public final class CollisionExporter {
    public static final CollisionExporter INSTANCE = new CollisionExporter();

    /**
     * Text records of the form cell:sx,sy:ex,ey:nx,ny, each ending in '\r'; they are cleared and
     * rebuilt only when an export has at least one path.
     */
    public final Array<String> lines = new Array<>(0);
    /**
     * Cell index to flat x,y pairs in tile-local pixels; a later polygon voted into the same cell
     * replaces the earlier array, because ArrayMap.put overwrites an existing key.
     */
    public final ArrayMap<Integer, float[]> pathVertices = new ArrayMap<>(0);
    public final ArrayMap<Integer, Array<PointF>> pathPoints = new ArrayMap<>(0);
    /**
     * Column votes per vertex point, cleared for every polygon; yTiles holds the matching row
     * votes.
     */
    public final ArrayMap<PointF, Array<Integer>> xTiles = new ArrayMap<>(0);
    public final ArrayMap<PointF, Array<Integer>> yTiles = new ArrayMap<>(0);

    /**
     * Kept so the status message can name the written collision.bin.
     */
    public String exportUri;

    /**
     * Sorts the caller's array in place, then counts the matches of a value each time it differs
     * from the previous one, so keys come out ascending; [2,1,2] becomes {1:1, 2:2}.
     */
    public static ArrayMap<Integer, Integer> countFrequencies(Array<Integer> array) {
        ArrayMap<Integer, Integer> frequencies = new ArrayMap<>();
        array.sort();

        int previous = -1;
        for (int i = 0; i < array.size; i++) {
            int current = array.get(i);
            if (current != previous) {
                int count = 1;
                for (int j = i + 1; j < array.size; j++) {
                    if (current == array.get(j)) {
                        count++;
                    }
                }
                frequencies.put(current, count);
                previous = current;
            }
        }
        return frequencies;
    }

    /**
     * The highest count wins and a tie keeps the smaller key, so {0:2, 1:4, 2:2} gives 1 and {3:2,
     * 5:2} gives 3; an empty map gives 0.
     */
    public static int mostFrequentKey(ArrayMap<Integer, Integer> frequencies) {
        int bestCount = 0;
        int bestKey = 0;
        for (int i = 0; i < frequencies.size; i++) {
            int current = frequencies.getValueAt(i);
            if (current > bestCount) {
                bestCount = current;
                bestKey = frequencies.getKeyAt(i);
            } else if (current == bestCount) {
                bestKey = Math.min(bestKey, frequencies.getKeyAt(i));
            }
        }
        return bestKey;
    }

    /**
     * Wraps coord to its local coordinate inside the tile at index.
     */
    public static float wrapToTile(float coord, float index, float tileSize) {
        // With tileSize 32 and index 2: coord 64 gives 0, coord 96 gives 32, and coord 70 gives 70
        // - 2*32 = 6.
        float value = coord / tileSize;
        if (value == index) {
            return 0.0f;
        } else {
            // A vertex on the far edge of its tile maps to tileSize rather than 0, so a shape that
            // fills the tile keeps its full extent.
            if (value - 1.0f == index) {
                return tileSize;
            }
            // Below one tile the coordinate is already local and is returned unchanged.
            if (value < 1.0f) {
                return coord;
            } else {
                return coord - ((int)value) * tileSize;
            }
        }
    }

    public final void exportCollision(String exportUri, Array<PolygonObject> polygonObjects) {
        this.exportUri = exportUri;

        MapState state = MapState.instance;
        // tileWidth and tileHeight are pixel sizes; mapWidth and mapHeight are counts of columns
        // and rows and bound the index searches below.
        int tileWidth = (int) state.mapProperties.get("tileWidth");
        int tileHeight = (int) state.mapProperties.get("tileHeight");
        int mapHeight = (int) state.mapProperties.get("mapHeight");

        // Cleared once per export, so cells from an earlier export don't carry over into the sort
        // and the files.
        pathVertices.clear();
        for (PolygonObject polygonObject : polygonObjects) {
            Array<Float> coords = new Array<>();
            Rectangle mapViewBounds = state.editor.bounds;
            float tileHeightPx = MapUtil.getTileHeight();
            float mapHeightPx = state.editor.bounds.height;
            int mapWidth = (int) state.mapProperties.get("mapWidth");

            xTiles.clear();
            yTiles.clear();

            float[] vertices = polygonObject.getPolygon().getVertices();
            int cellIndex = -1;
            for (int i = 0; i < vertices.length; i += 2) {
                // Makes x relative to the editor bounds, rounds it to whole pixels and clamps
                // negative values to 0; y below gets the same rounding and clamping.
                float x = Math.round(vertices[i] - mapViewBounds.x);
                if (x < 0) {
                    x = 0;
                }
                float y = Math.round(MapUtil.getObjectY(polygonObject, mapHeightPx, vertices[i + 1], tileHeightPx));
                if (y < 0) {
                    y = 0;
                }

                coords.add(x);
                coords.add(y);

                PointF point = new PointF(x, y);

                int xIndex = -1;
                // Both ends are inclusive, so x on a boundary falls in the lower column, and x
                // past the last column leaves xIndex at -1.
                for (int j = 0; j < mapWidth; j++) {
                    if (x >= j * tileWidth && x <= (j + 1) * tileWidth) {
                        xIndex = j;
                        break;
                    }
                }
                if (!xTiles.containsKey(point)) {
                    xTiles.put(point, new Array<Integer>(2));
                }
                Array<Integer> array = xTiles.get(point);
                // Each vertex votes for its column and the next one. For a square from x=32 to
                // x=64 with 32-pixel tiles, x=32 votes 0 and 1 and x=64 votes 1 and 2; four
                // vertices give {0:2, 1:4, 2:2}, so the vote picks column 1.
                array.add(xIndex);
                array.add(xIndex + 1);

                int yIndex = -1;
                for (int j = 0; j < mapHeight; j++) {
                    if (y >= j * tileHeight && y <= (j + 1) * tileHeight) {
                        yIndex = j;
                        break;
                    }
                }
                if (!yTiles.containsKey(point)) {
                    yTiles.put(point, new Array<Integer>(2));
                }
                Array<Integer> rows = yTiles.get(point);
                rows.add(yIndex);
                rows.add(yIndex + 1);
            }
            // Only points that were recorded can vote; a polygon with no vertices keeps cellIndex
            // -1.
            if (xTiles.size > 0 && yTiles.size > 0) {
                Array<Integer> cols = new Array<>();
                for (int i = 0; i < xTiles.size; i++) {
                    for (int value : xTiles.getValueAt(i)) {
                        cols.add(value);
                    }
                }
                ArrayMap<Integer, Integer> freqCols = countFrequencies(cols);
                int column = mostFrequentKey(freqCols);

                Array<Integer> rows = new Array<>();
                for (int i = 0; i < yTiles.size; i++) {
                    for (int value : yTiles.getValueAt(i)) {
                        rows.add(value);
                    }
                }
                ArrayMap<Integer, Integer> freqRows = countFrequencies(rows);
                int row = mostFrequentKey(freqRows);

                cellIndex = MapUtil.cellIndex(column, row, mapWidth, mapHeight);
            }

            // The chosen cell is turned back into its column (get(0)) and row (get(1)), which are
            // the tile indexes passed to wrapToTile.
            IntArray coordinates = MapUtil.cellCoords(cellIndex, mapWidth, mapHeight);

            coords.shrink();
            float[] arr = new float[coords.size];

            int k = 0;
            // Even positions are x and odd positions are y; y is measured from the tile's far
            // edge, so a wrapped y of 0 becomes tileHeight.
            for (float f : coords) {
                if (k % 2 == 0) {
                    f = wrapToTile(f, coordinates.get(0), tileWidth);
                } else {
                    f = tileHeight - wrapToTile(f, coordinates.get(1), tileHeight);
                }
                arr[k++] = f;
            }
            pathVertices.put(cellIndex, arr);
        }

        if (pathVertices.size > 0) {
            // Order the entries by cell index
            for (int i = 0; i < pathVertices.size - 1; i++) {
                for (int j = i + 1; j < pathVertices.size; j++) {
                    int a = pathVertices.getKeyAt(i);
                    int b = pathVertices.getKeyAt(j);
                    if (a > b) {
                        // Swaps two out-of-order entries by removing both and reinserting them; b
                        // goes in at the lower index first, so indexB still points at the right
                        // slot for a.
                        int indexA = pathVertices.indexOfKey(a);
                        int indexB = pathVertices.indexOfKey(b);

                        float[] fa = pathVertices.removeKey(a);
                        float[] fb = pathVertices.removeKey(b);

                        pathVertices.insert(indexA, b, fb);
                        pathVertices.insert(indexB, a, fa);
                    }
                }
            }

            pathPoints.clear();

            for (int i = 0; i < pathVertices.size; i++) {
                float[] arr = pathVertices.getValueAt(i);

                Array<PointF> points = new Array<>(10);
                // Regroups the flat array into points; a trailing unpaired value would be dropped.
                for (int j = 0; j < arr.length - 1; j += 2) {
                    float x = arr[j];
                    float y = arr[j + 1];
                    points.add(new PointF(x, y));
                }
                Integer cellIndex = pathVertices.getKeyAt(i);
                pathPoints.put(cellIndex, points);
            }

            Array<CollisionPath> paths = new Array<>(1);

            for (int i = 0; i < pathPoints.size; i++) {
                CollisionPath path = new CollisionPath();
                path.segments = new Array<>(0);
                int cellIndex = pathPoints.getKeyAt(i);
                Array<PointF> points = pathPoints.getValueAt(i);
                float xs = 0f;
                float ys = 0f;

                // The modulo joins the last vertex back to the first, so a path with n points gets
                // n segments.
                for (int j = 0; j < points.size; j++) {
                    PointF p1 = points.get(j);
                    PointF p2 = points.get((j + 1) % points.size);

                    PathSegment pathSegment = new PathSegment();
                    pathSegment.startX = p1.posX;
                    pathSegment.startY = p1.posY;
                    pathSegment.endX = p2.posX;
                    pathSegment.endY = p2.posY;

                    // The normal is the edge direction turned by 90 degrees; the edge (0,0) to
                    // (32,0) gives (0,32), which divides down to (0,1).
                    double nx = -(pathSegment.endY - pathSegment.startY);
                    double ny = pathSegment.endX - pathSegment.startX;
                    double length = Math.sqrt(nx * nx + ny * ny);
                    if (length == 0) length = 1; // two vertices on one point: the normal stays zero, reported below
                    nx /= length;
                    ny /= length;
                    pathSegment.normalX = nx;
                    pathSegment.normalY = ny;

                    if (nx == 0 && ny == 0) {
                        System.out.println("Zero length normal calculated at path " + cellIndex);
                    }
                    if (length > 1 || length < .9) {
                        System.out.println("Normal of invalid length (" + length + ") found at path " + cellIndex);
                    }

                    // Every vertex is the end of exactly one segment, so these sums divided by the
                    // point count give the mean of the vertices.
                    xs += pathSegment.endX;
                    ys += pathSegment.endY;

                    float dx = pathSegment.endX - pathSegment.startX;
                    float dy = pathSegment.endY - pathSegment.startY;
                    // Stepping back half the edge from the end gives the midpoint of start and
                    // end.
                    pathSegment.midX = pathSegment.endX - (dx / 2);
                    pathSegment.midY = pathSegment.endY - (dy / 2);
                    path.segments.add(pathSegment);
                }
                path.centerX = xs / points.size;
                path.centerY = ys / points.size;

                // Finds the tile that contains the center; with 32-pixel tiles, center (16,40)
                // gives origin (0,32) and a relative center of (16,8).
                int xIndex = (int) Math.floor(path.centerX / tileWidth);
                int yIndex = (int) Math.floor(path.centerY / tileHeight);
                path.originX = xIndex * tileWidth;
                path.originY = yIndex * tileHeight;

                path.centerX -= path.originX;
                path.centerY -= path.originY;

                path.cellIndex = cellIndex;

                paths.add(path);
            }

            // Segments are shifted into the origin's tile before their normals are checked,
            // because the center has already been made relative to that origin.
            lines.clear();
            for (int i = 0; i < paths.size; i++) {
                CollisionPath path = paths.get(i);
                if (path != null) {
                    for (int j = 0; j < path.segments.size; j++) {

                        PathSegment segment = path.segments.get(j);
                        segment.startX -= path.originX;
                        segment.startY -= path.originY;
                        segment.endX -= path.originX;
                        segment.endY -= path.originY;
                        segment.midX -= path.originX;
                        segment.midY -= path.originY;

                        // Negates the normal when a step along it brings the midpoint closer to
                        // the center on that axis. With normal (1,0) and centerX 16, a midX of 30
                        // gives 14 against 15 and keeps the normal; a midX of 2 gives 14 against
                        // 13 and flips it to (-1,0).
                        if (Math.abs(segment.midX - path.centerX) > Math.abs((segment.midX + segment.normalX) - path.centerX)) {
                            segment.normalX *= -1;
                            segment.normalY *= -1;
                        }
                        if (Math.abs(segment.midY - path.centerY) > Math.abs((segment.midY + segment.normalY) - path.centerY)) {
                            segment.normalX *= -1;
                            segment.normalY *= -1;
                        }

                        String nx = String.valueOf(segment.normalX);
                        String ny = String.valueOf(segment.normalY);
                        // Whole normal values are written as integers, such as -1 instead of -1.0;
                        // other values keep Java's float text.
                        if (segment.normalX == 0 || segment.normalX == 1 || segment.normalX == -1) {
                            nx = String.valueOf((int) segment.normalX);
                        }
                        if (segment.normalY == 0 || segment.normalY == 1 || segment.normalY == -1) {
                            ny = String.valueOf((int) segment.normalY);
                        }
                        // An edge from (0,0) to (32,0) in cell 5 with normal (0,1) becomes
                        // "5:0,0:32,0:0,1" followed by '\r'.
                        lines.add(
                                path.cellIndex + ":"
                                + ((int) Math.floor(segment.startX)) + "," + ((int) Math.floor(segment.startY)) + ":"
                                + ((int) Math.floor(segment.endX)) + "," + ((int) Math.floor(segment.endY)) + ":"
                                + nx + "," + ny + "\r"
                        );
                    }
                }
            }


            ContentResolver contentResolver = state.host.activity.getContentResolver();
            // Any existing collision.txt is removed first, so the new document is created under
            // the same name.
            Uri collisionTxt = DocumentUtils.findDocument(contentResolver, Uri.parse(exportUri), "collision.txt");
            if (collisionTxt != null) {
                DocumentUtils.deleteDocument(contentResolver, collisionTxt);
            }
            ContentResolver txtResolver = state.host.activity.getContentResolver();
            collisionTxt = null;
            try {
                // If creation fails, collisionTxt stays null and the text write is skipped, but
                // the binary export below still runs.
                collisionTxt = DocumentsContract.createDocument(txtResolver, Uri.parse(exportUri), "vnd.android.document/file", "collision.txt");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (collisionTxt != null) {
                try (OutputStream outputStream = txtResolver.openOutputStream(collisionTxt)) {
                    if (outputStream != null) {
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
                        // Each line already ends in '\r', so no separator is added between them.
                        for (String line : lines) {
                            writer.write(line);
                        }
                        writer.flush();
                        writer.close();
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Uri existingBin = DocumentUtils.findDocument(contentResolver, Uri.parse(exportUri), "collision.bin");
            if (existingBin != null) {
                DocumentUtils.deleteDocument(contentResolver, existingBin);
            }
            Array<String[]> tokens = new Array<>(0);
            for (int i = 0; i < lines.size; i++) {
                String line = lines.get(i);
                // Splits a line on ':' into four groups and appends ',' to each, so the next pass
                // can read every number with ',' as its only delimiter.
                StringTokenizer tokenizer = new StringTokenizer(line, ":");
                String[] split = new String[tokenizer.countTokens()];
                int j = 0;
                while (tokenizer.hasMoreElements()) {
                    split[j++] = tokenizer.nextToken() + ",";
                }
                tokens.add(split);
            }

            String currentToken = "-1";
            ArrayMap<String, Array<String[]>> map = new ArrayMap<>(0);
            for (int i = 0; i < tokens.size; i++) {
                String[] strings = tokens.get(i);
                int k = 0;
                String[] parsed = new String[7];
                for (String string : strings) {
                    StringTokenizer tk = new StringTokenizer(string);
                    while (tk.hasMoreElements()) {
                        // nextToken(",") switches the delimiter to ','; the group "0,32," yields
                        // "0" and "32". The seven values are the cell, start x, start y, end x,
                        // end y, normal x and normal y.
                        parsed[k++] = tk.nextToken(",");
                    }
                }
                if (!currentToken.equals(parsed[0])) {
                    currentToken = parsed[0];
                }
                String[] values = new String[6];
                for (int j = 1; j < 7; j++) {
                    values[j - 1] = parsed[j];
                }
                // Groups segments by their cell text in the order the lines were written, which is
                // ascending cell order after the sort.
                if (!map.containsKey(currentToken)) {
                    map.put(currentToken, new Array<String[]>(4));
                }
                Array<String[]> array = map.get(currentToken);
                array.add(values);
            }

            ContentResolver binResolver = state.host.activity.getContentResolver();
            Uri collisionBin = null;
            try {
                collisionBin = DocumentsContract.createDocument(binResolver, Uri.parse(exportUri), "vnd.android.document/file", "collision.bin");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            boolean saved = false;
            if (collisionBin != null) {
                try (OutputStream outputStream = binResolver.openOutputStream(collisionBin)) {
                    if (outputStream != null) {
                        BufferedOutputStream writer = new BufferedOutputStream(outputStream);
                        // A header byte and the path count come first; each path then writes its
                        // cell index, its segment count and six floats per segment.
                        writer.write(0x34);
                        writer.write(map.size);

                        for (int i = 0; i < map.size; i++) {
                            int key = Integer.decode(map.getKeyAt(i));
                            int entryCount = map.getValueAt(i).size;
                            // Any count or index that does not fit in one byte throws an
                            // IOException, which the catch below reports; saved then stays false
                            // and the status shows the not-saved text.
                            if (map.size > 0xFF || key > 0xFF || entryCount > 0xFF) {
                                throw new IOException("collision.bin holds the path count, cell index and segment count in one byte each");
                            }

                            writer.write(key);
                            writer.write(entryCount);
                            for (int j = 0; j < entryCount; j++) {
                                String[] values = map.getValueAt(i).get(j);
                                for (int k = 0; k < values.length; k++) {
                                    // The floats are written in the record's order: start x, start
                                    // y, end x, end y, normal x, normal y.
                                    float val = Float.valueOf(values[k]);
                                    // Float bits in little-endian order
                                    byte[] bytes = new byte[4];
                                    // Writes the lowest byte first, so 1.0f, whose bits are
                                    // 0x3F800000, is written as 00 00 80 3F.
                                    int o = Float.floatToIntBits(val);
                                    for (int l = 0; l < 4; l++) {
                                        int shift = l * 8;
                                        bytes[l] = (byte) ((o >> shift) & 0xff);
                                    }
                                    writer.write(bytes, 0, 4);
                                }
                            }
                        }

                        writer.flush();
                        writer.close();
                        outputStream.close();
                        saved = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Appends an encoded slash and the file name to the folder URI text, so the status can
            // show the binary file's display name.
            String path = DocumentUtils.displayName(this.exportUri + "%2Fcollision.bin");
            ResolverProvider host = state.host.activity;
            ((MainActivity) host).showStatus(saved ? state.textBundle.get("message_current_layer_exported") + "\n" + path : state.textBundle.get("file_not_saved"), true, true);
        }
    }
}
