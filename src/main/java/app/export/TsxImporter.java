/*
 * Imports a tileset XML document into the editor's shared MapState. importTileset resets the
 * per-import fields, finds the root tileset element and hands the parser to parseTileset.
 * parseTileset stores the tileset's attributes, properties, image bitmap, per-tile properties and
 * frame animations in the TilesetCache and the palette. After parsing, the palette is reattached
 * and reloaded, and resolveTiles gives the collected animation frames their texture regions and
 * palette offsets, so it must run after the image regions exist and the palette is rebuilt. Fields
 * on the single INSTANCE carry state between these steps and are reset at the start of each
 * import.
 */
package app.export;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Xml;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.google.android.gms.internal.ads.nB;
import com.cysato.app.android.MainActivity;

import app.bytes.AppSettings;
import app.bytes.DocumentUtils;
import app.bytes.MapUtil;
import app.editor.MapState;
import app.editor.TilesetCache;
import app.editor2.MapEditorScreen;
import app.effects.AnimatedTileSet;
import app.ui.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class TsxImporter {

    /**
     * Shared importer; its fields hold state across one import, so each call to importTileset
     * overwrites what the previous import left.
     */
    public static final TsxImporter INSTANCE;

    static {
        INSTANCE = new TsxImporter();
    }
    /**
     * Reused as the output vector passed to the palette's getTilePosition in resolveTiles, so no
     * new vector is allocated per animation.
     */
    public final Vector2 offset;
    /**
     * Set once the first animation of the current import has cleared the palette's existing
     * animations for the tileset; importTileset resets it to false.
     */
    public boolean animationsStarted;
    /**
     * AnimatedTileSet objects collected by parseTileset during this import; resolveTiles walks
     * them to fill in frame textures and offsets.
     */
    public final Array animations;
    /**
     * Chooses how the tileset image is read: true decodes it through the content resolver, false
     * looks for it among the app's bundled assets.
     */
    public boolean useContentResolver;
    /**
     * Location of the tileset file being imported; image sources inside it are resolved against
     * this location's parent.
     */
    public String filePath;
    public TsxImporter() {
        this.offset = new Vector2();
        this.animations = new Array(0);
    }

    /**
     * Parses the tileset document from inputStream and returns the tileset's name, or null when
     * the first element is not a tileset, parsing fails or an exception occurs. When
     * tilemapExternal is set, it also records the file's path relative to the projects folder, if
     * it lies inside it.
     */
    public final String importTileset(final InputStream inputStream, final String filePath, final boolean tilemapExternal) {
        final MapState state = MapState.instance;
        // Read before parsing because parseTileset consults it when it loads the image.
        this.useContentResolver = ((MainActivity) state.host.activity).getBooleanPref("dpc");
        ((MapEditorScreen) state.host.screen).clearTileButtons();
        // Animations and the started flag belong to one import; without this reset resolveTiles
        // would revisit frames from a previous file.
        this.animations.clear();
        this.animationsStarted = false;
        this.filePath = filePath;
        final XmlPullParser parser = Xml.newPullParser();
        String relativePath = null;
        String tilesetName = null;
        try {
            // With namespace processing off, getName returns tag names as they are written, prefix
            // included, and the comparisons below match plain names.
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(inputStream, null);
            // only the first start tag is examined; it has to be the tileset
            while (true) {
                if (parser.nextTag() != XmlPullParser.END_DOCUMENT) {
                    final String name = parser.getName();
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if (name.equals("tileset")) {
                        // parseTileset consumes events up to the closing tileset tag, and the
                        // tileset image regions it creates are what resolveTiles later reads.
                        tilesetName = this.parseTileset(parser);
                        if (tilesetName == null) {
                            ((MainActivity) state.host.activity).showStatus(state.textBundle.get("error_import_tsx_file"), false, true);
                            break;
                        }
                        // The palette is rebuilt from the updated tilesets before resolveTiles,
                        // because resolveTiles asks the palette for tile positions.
                        state.palette.attachMap(state.tilesets);
                        state.palette.reload();
                        this.resolveTiles();
                        break;
                    }
                }
                tilesetName = null;
                break;
            }
        }
        catch (IOException | XmlPullParserException ex) {
            // If parseTileset throws, the assignment to tilesetName never completes, so it stays
            // null and nothing is recorded below.
            ex.printStackTrace();
        }
        // For a tileset that belongs to the map itself, only its location is kept; external
        // tilesets also get a relative source path below.
        if (tilesetName != null && !tilemapExternal) {
            state.tilesets.tsxUris.put(tilesetName, filePath);
        } else if (tilesetName != null) {
            final String projectsPath = DocumentUtils.displayName(((MainActivity) state.host.activity).getPref("plp"));
            final String normalizedPath = DocumentUtils.displayName(filePath);
            // Both paths pass through DocumentUtils.displayName; indexOf == 0 means the file path
            // starts with the projects path.
            if (normalizedPath.indexOf(projectsPath) == 0) {
                // Drops the projects path plus one separator character, e.g. "Projects" and
                // "Projects/maps/a.tsx" give "maps/a.tsx".
                relativePath = normalizedPath.substring(projectsPath.length() + 1, normalizedPath.length());
            }
            if (relativePath != null) {
                state.tilesets.tsxSources.put(tilesetName, relativePath);
            }
            state.tilesets.tsxUris.put(tilesetName, filePath);
        }
        return tilesetName;
    }

    /**
     * Expects the parser on a start tag. It reads the tag's attributes, then walks events until
     * the matching closing tileset tag and handles properties, image and tile children. It returns
     * the possibly suffixed tileset name under which everything was stored, or null if the current
     * tag is not a tileset.
     */
    public final String parseTileset(final XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        final MapState state = MapState.instance;
        String tilesetName;
        if (xmlPullParser.getName().equals("tileset")) {
            final int attributeCount = xmlPullParser.getAttributeCount();
            String source = null;
            tilesetName = null;
            int tileWidth = 0;
            int tileHeight = 0;
            int firstGid = 0;
            int columns = 0;
            int tileCount = 0;
            // Spacing and margin start at -1 so that an explicit value of 0 is still stored; the
            // other counters use 0 to mean absent and are stored only when positive.
            int spacing = -1;
            int margin = -1;
            // The label lets the duplicate-name branch continue with the next attribute directly
            // from inside the name scan.
            m:
            for (int i = 0; i < attributeCount; ++i) {
                final String attributeName = xmlPullParser.getAttributeName(i);
                final String attributeValue = xmlPullParser.getAttributeValue(i);
                switch (attributeName) {
                    case "spacing": {
                        spacing = Integer.parseInt(attributeValue);
                        continue;
                    }
                    case "margin": {
                        margin = Integer.parseInt(attributeValue);
                        continue;
                    }
                    case "source": {
                        source = attributeValue;
                        continue;
                    }
                    case "tilecount": {
                        tileCount = Integer.parseInt(attributeValue);
                        continue;
                    }
                    case "tilewidth": {
                        tileWidth = Integer.parseInt(attributeValue);
                        continue;
                    }
                    case "firstgid": {
                        firstGid = Integer.parseInt(attributeValue);
                        continue;
                    }
                    case "tileheight": {
                        tileHeight = Integer.parseInt(attributeValue);
                        continue;
                    }
                    case "name": {
                        // The incoming name is compared with every tileset already in the cache.
                        // For example, with "ground" loaded, a new "ground" becomes "ground2" and
                        // is flagged through setPendingTsx.
                        final String[] names = state.tilesets.getNames();
                        for (final String existing : names) {
                            // a tileset with this name is already loaded, so a suffixed name is used
                            if (existing.equals(attributeValue)) {
                                tilesetName = attributeValue + "2";
                                state.tilesets.setPendingTsx(tilesetName, true);
                                continue m;
                            }
                        }
                        tilesetName = attributeValue;
                        continue;
                    }
                    case "columns": {
                        columns = Integer.parseInt(attributeValue);
                        continue;
                    }
                }
            }
            if (tilesetName != null) {
                final TilesetCache tilesets = state.tilesets;
                // Tile dimensions are stored only as a pair, and only when both are non-zero; the
                // image branch later reads them back by name.
                if (tileWidth != 0 && tileHeight != 0) {
                    tilesets.tileWidths.put(tilesetName, tileWidth);
                    tilesets.tileHeights.put(tilesetName, tileHeight);
                }
                if (firstGid > 0) {
                    tilesets.firstIdCache.put(tilesetName, firstGid);
                }
                if (columns > 0) {
                    tilesets.columns.put(tilesetName, columns);
                }
                if (tileCount > 0) {
                    tilesets.tileCounts.put(tilesetName, tileCount);
                }
                if (spacing >= 0) {
                    tilesets.spacings.put(tilesetName, spacing);
                }
                if (margin >= 0) {
                    tilesets.margins.put(tilesetName, margin);
                }
                if (source != null) {
                    tilesets.tsxSources.put(tilesetName, source);
                }
            }
        }
        else {
            tilesetName = null;
        }
        // Events are walked from here until the closing tileset tag. Text and other events without
        // a name are skipped, and closing tags of other elements are ignored.
        Gdx.app.log("TsxImport", "tilesetName = " + tilesetName);
        while (true) {
            final int next = xmlPullParser.next();
            final String name = xmlPullParser.getName();
            if (name == null) {
                continue;
            }
            if (next == XmlPullParser.END_TAG) {
                if (name.equals("tileset")) {
                    break;
                }
                continue;
            } else if (name.equals("properties")) {
                // Reads property children until the closing properties tag; each property's name
                // and value attributes are collected in any order before the value is typed.
                while (true) {
                    final int propertyEvent = xmlPullParser.next();
                    final String propertyTag = xmlPullParser.getName();
                    if (propertyEvent == XmlPullParser.END_TAG) {
                        if (propertyTag.equals("properties")) {
                            break;
                        }
                        continue;
                    } else {
                        if (propertyTag != null && propertyTag.equals("property")) {
                            final int attributeCount = xmlPullParser.getAttributeCount();
                            String value = null;
                            String propertyName = null;
                            for (int k = 0; k < attributeCount; ++k) {
                                final String attributeName = xmlPullParser.getAttributeName(k);
                                final String attributeValue = xmlPullParser.getAttributeValue(k);
                                if (!attributeName.equals("name")) {
                                    if (attributeName.equals("value")) {
                                        value = attributeValue;
                                    }
                                }
                                else {
                                    propertyName = attributeValue;
                                }
                            }
                            // classifyValue picks the stored type: 0 integer, 1 float, 3 boolean,
                            // 2 raw string. Any other result drops the property. Each continue
                            // resumes the properties loop.
                            switch (MapUtil.classifyValue(value)) {
                                case 0: {
                                    state.tilesets.putProperty(Integer.parseInt(value), tilesetName, propertyName);
                                    continue;
                                }
                                case 1: {
                                    state.tilesets.putProperty(Float.parseFloat(value), tilesetName, propertyName);
                                    continue;
                                }
                                case 3: {
                                    state.tilesets.putProperty(Boolean.parseBoolean(value), tilesetName, propertyName);
                                    continue;
                                }
                                case 2: {
                                    state.tilesets.putProperty(value, tilesetName, propertyName);
                                    continue;
                                }
                            }
                        }
                    }
                }
            }
            else if (name.equals("image") && xmlPullParser.getName().equals("image")) {
                final int attributeCount = xmlPullParser.getAttributeCount();
                String trans = null;
                String imageSource = null;
                String fileName = null;
                int imageWidth = 0;
                int imageHeight = 0;
                for (int k = 0; k < attributeCount; ++k) {
                    final String attributeName = xmlPullParser.getAttributeName(k);
                    final String attributeValue = xmlPullParser.getAttributeValue(k);
                    if (attributeName.equals("source")) {
                        // Keeps only the part after the last slash, e.g. "../img/grass.png" gives
                        // "grass.png"; without a slash lastIndexOf is -1 and the whole value is
                        // kept.
                        fileName = attributeValue.substring(attributeValue.lastIndexOf('/') + 1, attributeValue.length());
                        imageSource = attributeValue;
                    }
                    else if (attributeName.equals("trans")) {
                        trans = attributeValue;
                    }
                    else if (attributeName.equals("width")) {
                        imageWidth = Integer.parseInt(attributeValue);
                    }
                    else if (attributeName.equals("height")) {
                        imageHeight = Integer.parseInt(attributeValue);
                    }
                }
                // Images are loaded only when a file location was set by importTileset; otherwise
                // only the attributes above are read and discarded.
                if (this.filePath != null) {
                    // Uri.encode also encodes slashes, so "/img/a.png" becomes "%2Fimg%2Fa.png",
                    // one encoded segment that is appended to the tileset file's parent.
                    final String encodedSource = Uri.encode("/" + imageSource);
                    final String filePath = nB.b(DocumentUtils.getParentUri(this.filePath), encodedSource);
                    Uri uri;
                    // A relative result is resolved against a stored preference value; a full URI
                    // is parsed directly.
                    if (!DocumentUtils.isFullUri(filePath)) {
                        uri = DocumentUtils.resolveUri(((MainActivity) state.host.activity).getPref("prd"), filePath);
                    }
                    else {
                        uri = Uri.parse(filePath);
                    }
                    if (uri != null) {
                        byte[] byteArray;
                        if (this.useContentResolver) {
                            // read the bitmap through the content resolver and re-encode it as PNG
                            ParcelFileDescriptor descriptor = null;
                            Bitmap decoded = null;
                            try {
                                try {
                                    // The descriptor is closed in the finally block whether or not
                                    // decoding succeeds.
                                    descriptor = ((MainActivity) state.host.activity).getContentResolver().openFileDescriptor(uri, "r");
                                    FileDescriptor fileDescriptor;
                                    if (descriptor != null) {
                                        fileDescriptor = descriptor.getFileDescriptor();
                                    }
                                    else {
                                        fileDescriptor = null;
                                    }
                                    decoded = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                                }
                                catch (Exception ex) {
                                    // The failure dialog shows the document id after its last
                                    // colon, e.g. "primary:maps/a.png" is shown as "maps/a.png".
                                    final String documentId = DocumentsContract.getDocumentId(uri);
                                    final String location = documentId.substring(documentId.lastIndexOf(':') + 1);
                                    ((MainActivity) state.host.activity).showDialog("File not found.", "Can't find file in location:\n" + location);
                                }
                            }
                            finally {
                                if (descriptor != null) {
                                    try {
                                        descriptor.close();
                                    }
                                    catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            byte[] pngBytes = null;
                            if (decoded != null) {
                                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                // The decoded bitmap is re-encoded to PNG bytes, because
                                // addTileset takes the image as a byte array in both branches. The
                                // quality value has no effect on lossless PNG.
                                decoded.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                                pngBytes = byteArrayOutputStream.toByteArray();
                                try {
                                    byteArrayOutputStream.close();
                                }
                                catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            byteArray = pngBytes;
                        }
                        else {
                            // fall back to the bundled assets below the TMEditor folder
                            final int index = filePath.indexOf("TMEditor");
                            String assetPath = null;
                            if (index > 0) {
                                assetPath = filePath.substring(index);
                            }
                            if (assetPath != null) {
                                final AssetManager assets = ((MainActivity) state.host.activity).getResources().getAssets();
                                InputStream assetStream = null;
                                byteArray = null;
                                try {
                                    // Uri.decode undoes the encoding applied earlier, so the asset
                                    // name contains plain slashes again.
                                    assetStream = assets.open(Uri.decode(assetPath));
                                    // The stream's available count is taken as the asset size and
                                    // read in one call; a read returning no bytes leaves byteArray
                                    // null.
                                    final int available = assetStream.available();
                                    if (available > 0) {
                                        byteArray = new byte[available];
                                        if (assetStream.read(byteArray) <= 0) {
                                            byteArray = null;
                                        }
                                    }
                                }
                                catch (IOException ex) {
                                    ex.printStackTrace();
                                    ((MainActivity) state.host.activity).showDialog("File not found.", "Can't find file in location:\n" + Uri.decode(assetPath));
                                }
                                finally {
                                    if (assetStream != null) {
                                        try {
                                            assetStream.close();
                                        }
                                        catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                            else {
                                byteArray = null;
                            }
                        }
                        // Nothing is registered unless image bytes were obtained; a missing or
                        // unreadable image leaves only the attribute data.
                        if (byteArray != null) {
                            final AppSettings settings = AppSettings.instance;
                            final float scaledTileSize = MapUtil.getScaledTileSize();
                            // The pane height is 35 scaled units plus one scaled tile, e.g. scale
                            // 2 and tile size 64 give 134.
                            settings.tilesetPaneHeight = settings.scale * 35.0f + scaledTileSize;
                            // These sizes come from the tileset attributes stored earlier, which
                            // is why those attributes are handled before any child element.
                            final int tileWidth = state.tilesets.getTileWidth(tilesetName);
                            final int tileHeight = state.tilesets.getTileHeight(tilesetName);
                            final TilesetCache tilesets = state.tilesets;
                            final ArrayMap regions = tilesets.regions;
                            // Old regions and mask regions for a re-imported name are removed so
                            // that addTileset builds them afresh from the new bytes.
                            if (regions.containsKey(tilesetName)) {
                                regions.removeKey(tilesetName);
                                tilesets.maskRegions.removeKey(tilesetName);
                            }
                            if (imageWidth > 0 && imageHeight > 0) {
                                tilesets.imageWidths.put(tilesetName, imageWidth);
                                tilesets.imageHeights.put(tilesetName, imageHeight);
                            }
                            if (fileName != null) {
                                tilesets.imageFileNames.put(tilesetName, fileName);
                            }
                            if (imageSource != null) {
                                tilesets.imageSources.put(tilesetName, imageSource);
                            }
                            tilesets.addTileset(byteArray, tilesetName, imageSource, tileWidth, tileHeight);
                            // Marks the tileset as coming from a separate tileset file and records
                            // a file name derived from the tileset name.
                            tilesets.externalTsx.put(tilesetName, Boolean.TRUE);
                            tilesets.tsxFileNames.put(tilesetName, nB.b(tilesetName, ".tsx"));
                            if (trans != null) {
                                tilesets.transColors.put(tilesetName, trans);
                            }
                        }
                    }
                    else {
                        ((MainActivity) state.host.activity).showDialog(DialogUtils.join3("The file ", imageSource, " cannot be located."), "The source file bitmaps/decoration.png must be located in the directory where TMEditor saves projects.\n Approximately: TMEeditor/bitmaps/decoration.png");
                    }
                }
            }
            // Only tile start tags reach the code below; properties and image children have
            // already been handled above.
            if (!name.equals("tile")) {
                continue;
            }
            // The first attribute of the tile tag is taken as its local id, so it must be the
            // numeric id.
            final int tileId = Integer.parseInt(xmlPullParser.getAttributeValue(0));
            // Walks the tile's children until its closing tag; properties are stored per tile id,
            // and animations become AnimatedTileSet objects.
            while (true) {
                final int tileEvent = xmlPullParser.next();
                final String tileChildTag = xmlPullParser.getName();
                if (tileChildTag == null) {
                    continue;
                }
                if (tileEvent == XmlPullParser.END_TAG) {
                    if (tileChildTag.equals("tile")) {
                        break;
                    }
                    continue;
                } else if (tileChildTag.equals("properties")) {
                    while (true) {
                        final int tilePropertyEvent = xmlPullParser.next();
                        final String tilePropertyTag = xmlPullParser.getName();
                        if (tilePropertyTag == null) {
                            continue;
                        }
                        if (tilePropertyEvent == XmlPullParser.END_TAG) {
                            if (tilePropertyTag.equals("properties")) {
                                break;
                            }
                            continue;
                        } else {
                            if (!tilePropertyTag.equals("property")) {
                                continue;
                            }
                            final int attributeCount = xmlPullParser.getAttributeCount();
                            String value = null;
                            String propertyName = null;
                            for (int k = 0; k < attributeCount; ++k) {
                                final String attributeName = xmlPullParser.getAttributeName(k);
                                final String attributeValue = xmlPullParser.getAttributeValue(k);
                                if (!attributeName.equals("name")) {
                                    if (attributeName.equals("value")) {
                                        value = attributeValue;
                                    }
                                }
                                else {
                                    propertyName = attributeValue;
                                }
                            }
                            // Uses the same type mapping as tileset properties, keyed additionally
                            // by the tile's local id.
                            switch (MapUtil.classifyValue(value)) {
                                case 0: {
                                    state.tilesets.putTileProperty(tilesetName, tileId, propertyName, Integer.parseInt(value));
                                    continue;
                                }
                                case 1: {
                                    state.tilesets.putTileProperty(tilesetName, tileId, propertyName, Float.parseFloat(value));
                                    continue;
                                }
                                case 3: {
                                    state.tilesets.putTileProperty(tilesetName, tileId, propertyName, Boolean.parseBoolean(value));
                                    continue;
                                }
                                case 2: {
                                    state.tilesets.putTileProperty(tilesetName, tileId, propertyName, value);
                                    continue;
                                }
                            }
                        }
                    }
                }
                else {
                    if (tileChildTag.equals("animation")) {
                        // existing animations of this tileset are dropped once per import
                        if (!this.animationsStarted) {
                            this.animationsStarted = true;
                            // The palette's animation list for this tileset is emptied instead of
                            // replaced, so later animations of this import are appended to a clean
                            // list.
                            final Array animations = state.palette.getAnimations(tilesetName);
                            if (animations != null) {
                                animations.clear();
                            }
                        }
                        // One animation per tile; localId ties it to the tile that owns the
                        // animation element.
                        final AnimatedTileSet animatedTileSet = new AnimatedTileSet();
                        animatedTileSet.localId = tileId;
                        while (true) {
                            final int frameEvent = xmlPullParser.next();
                            final String frameTag = xmlPullParser.getName();
                            if (frameTag == null) {
                                continue;
                            }
                            if (frameEvent == XmlPullParser.END_TAG) {
                                if (frameTag.equals("animation")) {
                                    // Records the global id of the first frame, which resolveTiles
                                    // uses to look up the animation's palette position.
                                    animatedTileSet.firstFrameId = animatedTileSet.getTileAt(0).getId();
                                    // Kept both here for resolveTiles and in the palette for
                                    // display.
                                    this.animations.add(animatedTileSet);
                                    state.palette.addAnimation(animatedTileSet, tilesetName);
                                    break;
                                }
                                continue;
                            } else {
                                if (!frameTag.equals("frame")) {
                                    continue;
                                }
                                final int attributeCount = xmlPullParser.getAttributeCount();
                                int frameTileId = -1;
                                int duration = -1;
                                for (int k = 0; k < attributeCount; ++k) {
                                    final String attributeName = xmlPullParser.getAttributeName(k);
                                    final String attributeValue = xmlPullParser.getAttributeValue(k);
                                    if (attributeName.equals("tileid")) {
                                        frameTileId = Integer.parseInt(attributeValue);
                                    }
                                    else {
                                        if (!attributeName.equals("duration")) {
                                            continue;
                                        }
                                        duration = Integer.parseInt(attributeValue);
                                    }
                                }
                                // A frame lacking either tileid or duration is skipped, since both
                                // start at -1.
                                if (frameTileId < 0 || duration < 0) {
                                    continue;
                                }
                                // The frame is created without a texture; resolveTiles sets it
                                // after the palette reload, once regions for the new image exist.
                                final StaticTiledMapTile staticTiledMapTile = new StaticTiledMapTile((TextureRegion) null);
                                // The global id is the tileset's first id plus the local frame id,
                                // e.g. first id 1 and tileid 5 give 6.
                                staticTiledMapTile.setId(state.tilesets.getFirstId(tilesetName) + frameTileId);
                                animatedTileSet.addTile(staticTiledMapTile, frameTileId, duration);
                            }
                        }
                    }
                    // Other tile children are ignored and scanning of the tile continues.
                    continue;
                }
            }
        }
        return tilesetName;
    }

    /**
     * Runs after parseTileset and the palette reload. Each collected frame gets the texture region
     * matching its global id, and each animation is placed at the palette position of its first
     * frame.
     */
    public final void resolveTiles() {
        if (this.animations.size > 0) {
            for (int i = 0; i < this.animations.size; ++i) {
                final AnimatedTileSet set = (AnimatedTileSet) this.animations.get(i);
                // The frame tiles are the keys of the animation's tile map, so each distinct tile
                // object is visited once.
                final Array tiles = set.tiles.keys().toArray();
                for (int j = 0; j < tiles.size; ++j) {
                    final StaticTiledMapTile staticTiledMapTile = (StaticTiledMapTile) tiles.get(j);
                    final int id = staticTiledMapTile.getId();
                    staticTiledMapTile.setTextureRegion(MapState.instance.tilesets.getRegion(id));
                }
                // The shared offset vector is passed in for reuse; when the palette returns null,
                // the animation keeps its previous offsets.
                final Vector2 offset = MapState.instance.palette.getTilePosition(set.firstFrameId, this.offset);
                if (offset != null) {
                    set.offsetX = offset.x;
                    set.offsetY = offset.y;
                }
            }
        }
    }
}
