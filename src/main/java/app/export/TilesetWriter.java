/*
 * Serializes one tileset, read from the shared MapState singleton, into a standalone XML document
 * written to an output stream as UTF-8. writeTileset builds the tileset header, an optional
 * properties block and the image tag. It then gathers per-tile animation and property fragments
 * into the instance maps animations and tileProperties, the latter filled through
 * addTileProperties. It merges those fragments into tile elements and appends everything to the
 * reusable buffer. Because these collections are instance fields on one shared instance, each call
 * clears them first, so results from a previous call are discarded.
 */
package app.export;

import app.editor.MapState;
import app.effects.AnimatedTileSet;
import app.input.TilesetPalette;
import app.bytes.MapUtil;
import app.ui.DialogUtils;
import app.util.StringConcat;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.google.android.gms.internal.ads.nB;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Writes a tileset definition as a standalone XML document. */
public final class TilesetWriter {
    /**
     * Shared instance; its buffer and collections are reused by every call instead of being
     * allocated per export.
     */
    public static final TilesetWriter instance = new TilesetWriter();

    /**
     * Holds the whole document while it is assembled; emptied at the start of each writeTileset
     * call.
     */
    public com.badlogic.gdx.utils.StringBuilder buffer = new com.badlogic.gdx.utils.StringBuilder();
    /**
     * Maps a tileset name to a list of single-entry maps, each from a local tile id to that tile's
     * rendered animation element.
     */
    public ArrayMap<String, Array<ArrayMap<Integer, String>>> animations = new ArrayMap<>(0);
    /**
     * Local ids whose animation was already emitted inside a tile element that also has
     * properties, so the animation-only pass skips them.
     */
    public Array<Integer> writtenTileIds = new Array<>(0);
    /**
     * Same shape as animations, but each value is a rendered properties element; filled only by
     * addTileProperties.
     */
    public ArrayMap<String, Array<ArrayMap<Integer, String>>> tileProperties = new ArrayMap<>(0);

    /** Write a single tileset element to the output stream. */
    public void writeTileset(OutputStream out, String tilesetName) throws IOException {
        // Reset the state left by a previous call before collecting anything for this tileset.
        tileProperties.clear(0);
        animations.clear(0);
        buffer.delete(0, buffer.length());

        // Geometry values are read by tileset name and written as quoted numbers in the opening
        // tileset tag, with the name escaped.
        MapState state = MapState.instance;
        int columns = state.tilesets.getColumns(tilesetName);
        int tileCount = state.tilesets.getTileCount(tilesetName);
        int gap = state.tilesets.getSpacing(tilesetName);
        int margin = state.tilesets.getMargin(tilesetName);
        int tileWidth = state.tilesets.getTileWidth(tilesetName);
        int tileHeight = state.tilesets.getTileHeight(tilesetName);
        int firstId = state.tilesets.getFirstId(tilesetName);
        String tilesetTag = nB.b(
                /* tileset header */
                StringConcat.join("<tileset firstgid=\"", firstId, "\"") + " name=\"" + TmxExporter.escape(tilesetName) + "\"" + " columns=\"" + columns + "\"" + " tilecount=\"" + tileCount + "\"" + " spacing=\"" + gap + "\"" + " margin=\"" + margin + "\"" + " tilewidth=\"" + tileWidth + "\"" + " tileheight=\"" + tileHeight + "\"", ">");

        /* tileset properties */
        String tilesetProperties = null;

        // The block is built only when the tileset has a non-empty property map; otherwise
        // tilesetProperties stays null and is left out of the output.
        ArrayMap<String, Object> tilesetProps = state.tilesets.properties.containsKey(tilesetName) ? (ArrayMap<String, Object>) state.tilesets.properties.get(tilesetName) : null;
        if (tilesetProps != null && !tilesetProps.isEmpty()) {
            String props = " <properties>";
            for (ObjectMap.Entry<String, Object> entry : tilesetProps) {
                // Each entry becomes its own line with escaped key and value, indented one level
                // deeper than the properties tags.
                props = DialogUtils.appendTo(nB.b(props, "\n"), "  <property name=\"").append(TmxExporter.escape(entry.key)).append("\" value=\"").append(TmxExporter.escape(entry.value)).append("\"/>").toString();
            }

            tilesetProperties = nB.b(nB.b(props, "\n"), " </properties>");
        }

        // The transparent color is optional; when it is absent transAttr stays the empty string,
        // which the check below relies on to leave the attribute out.
        String imgSource = (String) state.tilesets.imageSources.get(tilesetName);
        String transColor = state.tilesets.transColors.containsKey(tilesetName) ? (String) state.tilesets.transColors.get(tilesetName) : null;

        String transAttr = "";
        if (transColor != null) {
            transAttr = DialogUtils.join3(" trans=\"", transColor, "\"");
        }

        String imgTag = DialogUtils.join3("<image  source=\"", TmxExporter.escape(imgSource), "\"");

        if (!transAttr.equals("")) {
            imgTag = nB.b(imgTag, transAttr);
        }
        // The image tag ends with the texture's width and height and is self-closing.
        imgTag = DialogUtils.appendTo(imgTag, " width=\"").append(state.tilesets.getTextureWidth(tilesetName)).append("\"").toString();
        imgTag = DialogUtils.appendTo(imgTag, " height=\"").append(state.tilesets.getTextureHeight(tilesetName)).append("\"/>").toString();

        /* animations */

        animations.clear();

        // animationCount stays 0 when the name is null, the palette has no entry for it, or the
        // entry is null, so the animation loop is skipped.
        TilesetPalette palette = state.palette;

        int animationCount = 0;
        if (tilesetName != null) {
            if (palette.animationsByTileset.containsKey(tilesetName)) {
                Array<AnimatedTileSet> tilesetAnimations = palette.animationsByTileset.get(tilesetName);
                if (tilesetAnimations != null) {
                    tilesetAnimations.shrink();
                    animationCount = tilesetAnimations.size;
                }
            }
        }

        if (animationCount > 0) {
            // Only animations whose first frame resolves to this tileset are turned into elements.
            Array<AnimatedTileSet> tilesetAnimations = palette.getAnimations(tilesetName);
            for (int a = 0; a < tilesetAnimations.size; a++) {
                AnimatedTileSet anim = tilesetAnimations.get(a);

                if (state.tilesets.getTilesetName(anim.firstFrameId).equals(tilesetName)) {
                    String animation = null;

                    if (state.tilesets.getTilesetName(anim.firstFrameId).equals(tilesetName)) {
                        Array<String> frames = new Array<>(0);
                        for (int f = 0; f < anim.frameCount; f++) {
                            // Each frame's duration is found by the frame tile's index in
                            // anim.tiles; its id is made local by subtracting the first id of the
                            // tileset that frame belongs to, e.g. global id 37 in a tileset
                            // starting at 33 gives tileid 4.
                            StaticTiledMapTile tile = anim.getTileAt(f);

                            /* retrieve duration of current frame */
                            int frameIndex = anim.tiles.indexOfKey(tile);
                            int duration = anim.durations.get(frameIndex);

                            int tileId = tile.getId();
                            frames.add("<frame tileid=\"" + (tileId - state.tilesets.getFirstId(state.tilesets.getTilesetName(tileId)))
                                    + "\" duration=\"" + duration + "\"/>");
                        }
                        // Frames are wrapped one per line in an animation element; with zero
                        // frames animation stays null and the animation is skipped.
                        if (frames.size > 0) {
                            animation = "<animation>";
                            for (int f = 0; f < frames.size; f++) {
                                animation = DialogUtils.appendTo(animation, "\n").append(frames.get(f)).toString();
                            }
                            animation = nB.b(animation, "\n</animation>\n");
                        }
                    }

                    if (animation == null) {
                        continue; // no frames: no animation element
                    }
                    // The element is stored under anim.localId in its own single-entry map,
                    // appended to this tileset's list, which is created on first use.
                    int localId = anim.localId;
                    ArrayMap<Integer, String> anims = new ArrayMap<>(0);
                    anims.put(localId, animation);

                    Array<ArrayMap<Integer, String>> alist = animations.get(tilesetName);
                    if (alist == null) {
                        alist = new Array<>(0);
                        animations.put(tilesetName, alist);
                    }

                    alist.add(anims);
                }
            }
        }

        /* collect tile properties */
        ArrayMap<Integer, ArrayMap<String, Object>> props = (ArrayMap<Integer, ArrayMap<String, Object>>) state.tilesets.tileProperties.get(tilesetName);
        // Property keys are local ids; adding the first id gives the global id used to find the
        // owning tileset, e.g. first id 33 and key 4 give 37.
        if (props != null) {
            for (int id : props.keys()) {
                int tileId = state.tilesets.getFirstId(tilesetName) + id;
                String tsName = state.tilesets.getTilesetName(tileId);
                // Ids that resolve to no tileset are ignored.
                if (tsName == null) {
                    continue;
                }

                if (tsName.equals(tilesetName)) {
                    addTileProperties(props, tilesetName, id);
                } else {
                        /* refine substring (remove extension) */
                    int index = tsName.lastIndexOf('.');
                    if (index >= 0) {
                        tsName = tsName.substring(0, index);
                    }

                        /* check refined substring */
                    if (tsName.equals(tilesetName)) {
                        addTileProperties(props, tilesetName, id);
                    }
                }
            }
        }

        /* tile elements */

        Array<String> tileElements = new Array<>(0);
        // Cleared each call so ids recorded for an earlier export cannot suppress animations now.
        writtenTileIds.clear();

        // First pass: every tile with properties gets an opening tag, its properties block, any
        // animation with the same local id, and a closing tag; ids whose animation was included
        // are recorded.
        if (tileProperties.size > 0) {

            Array<ArrayMap<Integer, String>> pboxes = tileProperties.get(tilesetName);
            if (pboxes != null && pboxes.size > 0) {

                for (int pb = 0; pb < pboxes.size; pb++) {
                    ArrayMap<Integer, String> pbox = pboxes.get(pb);
                    for (ObjectMap.Entry<Integer, String> entry : pbox) {
                        int localTileId = entry.key;

                        tileElements.add("<tile id=\"" + localTileId + "\">\n");
                        tileElements.add(entry.value);

                        Array<ArrayMap<Integer, String>> anims = animations.get(tilesetName);
                        if (anims != null) {

                            for (int a = 0; a < anims.size; a++) {
                                ArrayMap<Integer, String> map = anims.get(a);
                                String animData = map.get(localTileId);
                                if (animData != null) {
                                    tileElements.add(animData);
                                    writtenTileIds.add(localTileId);
                                }
                            }
                        }

                        tileElements.add("</tile>\n");
                    }
                }
            }
        }

        // Second pass: animations for tiles not already written in the first pass get their own
        // tile element holding only the animation; the check is a linear scan of writtenTileIds.
        if (animations.size > 0) {
            Array<ArrayMap<Integer, String>> boxes = animations.get(tilesetName);

            for (ArrayMap<Integer, String> box : boxes) {
                for (int i = 0; i < box.size; i++) {
                    int tileId = box.getKeyAt(i);
            /* check if tile has already been written */
                    boolean located = false;
                    for (int idx = 0; idx < writtenTileIds.size; idx++) {
                        int id = writtenTileIds.get(idx);
                        if (id == tileId) {
                            located = true;
                            break;
                        }
                    }
                    if (!located) {
                        String anims = box.getValueAt(i);
                        tileElements.add("<tile id=\"" + tileId + "\">");
                        tileElements.add(anims);
                        tileElements.add("</tile>\n");
                    }
                }
            }
        }

        // The document is assembled in fixed order: declaration, tileset tag, optional properties,
        // image tag, tile elements, closing tag.
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        buffer.append(tilesetTag + "\n");
        if (tilesetProperties != null) {
            buffer.append(tilesetProperties.concat("\n"));
        }
        buffer.append(imgTag + "\n");

        for (int i = 0; i < tileElements.size; i++) {
            buffer.append(tileElements.get(i));
        }

        buffer.append("</tileset>");
        String output = buffer.toString();
        // The whole document is encoded as UTF-8 and written in one call; the stream is left open
        // for the caller.
        out.write(output.getBytes(StandardCharsets.UTF_8));
    }

    /** Builds the properties element of a single tile and stores it under the tileset name. */
    public void addTileProperties(ArrayMap<Integer, ArrayMap<String, Object>> props, String tilesetName, int tileId) {
        // Does nothing when the tile has no property map; entries with a null key or value are
        // skipped, so a map of only such entries still yields an empty properties element.
        ArrayMap<String, Object> properties = props.get(tileId);
        if (properties != null) {
            String str = "<properties>\n";
            for (ObjectMap.Entry<String, Object> rawData : properties) {
                if (rawData.key == null || rawData.value == null) {
                    continue;
                }
                str = DialogUtils.appendTo(str, "<property name=\"").append(TmxExporter.escape(rawData.key)).append("\" value=\"").append(TmxExporter.escape(rawData.value)).append("\"/>\n").toString();
            }
            str = nB.b(str, "</properties>\n");

            // The rendered block is stored as a single-entry map keyed by the local id and
            // appended to the tileset's list, created on first use.
            ArrayMap<Integer, String> box = new ArrayMap<>(0);
            box.put(tileId, str);

            Array<ArrayMap<Integer, String>> boxes = tileProperties.get(tilesetName);
            if (boxes == null) {
                boxes = new Array<>(0);
                tileProperties.put(tilesetName, boxes);
            }
            boxes.add(box);
        }
    }
}
