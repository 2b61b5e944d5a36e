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

    public static final TsxImporter INSTANCE;

    static {
        INSTANCE = new TsxImporter();
    }
    public final Vector2 offset;
    public boolean animationsStarted;
    public final Array animations;
    public boolean useContentResolver;
    public String filePath;
    public TsxImporter() {
        this.offset = new Vector2();
        this.animations = new Array(0);
    }

    public final String importTileset(final InputStream inputStream, final String filePath, final boolean tilemapExternal) {
        final MapState instance = MapState.instance;
        this.useContentResolver = ((MainActivity) instance.host.activity).getBooleanPref("dpc");
        ((MapEditorScreen) instance.host.screen).clearTileButtons();
        this.animations.clear();
        this.animationsStarted = false;
        this.filePath = filePath;
        final XmlPullParser parser = Xml.newPullParser();
        String relativePath = null;
        String tilesetName = null;
        try {
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            parser.setInput(inputStream, null);
            // only the first start tag is examined; it has to be the tileset
            while (true) {
                if (parser.nextTag() != XmlPullParser.END_DOCUMENT) {
                    final String name = parser.getName();
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if (name.equals("tileset")) {
                        tilesetName = this.parseTileset(parser);
                        if (tilesetName == null) {
                            ((MainActivity) instance.host.activity).showStatus(instance.textBundle.get("error_import_tsx_file"), false, true);
                            break;
                        }
                        instance.palette.attachMap(instance.tilesets);
                        instance.palette.reload();
                        this.resolveTiles();
                        break;
                    }
                }
                tilesetName = null;
                break;
            }
        }
        catch (IOException | XmlPullParserException ex) {
            ex.printStackTrace();
        }
        if (tilesetName != null && !tilemapExternal) {
            instance.tilesets.tileIds.put(tilesetName, filePath);
        } else if (tilesetName != null) {
            final String projectsPath = DocumentUtils.displayName(((MainActivity) instance.host.activity).getPref("plp"));
            final String normalizedPath = DocumentUtils.displayName(filePath);
            if (normalizedPath.indexOf(projectsPath) == 0) {
                relativePath = normalizedPath.substring(projectsPath.length() + 1, normalizedPath.length());
            }
            if (relativePath != null) {
                instance.tilesets.tileFlags.put(tilesetName, relativePath);
            }
            instance.tilesets.tileIds.put(tilesetName, filePath);
        }
        return tilesetName;
    }

    public final String parseTileset(final XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        final MapState instance = MapState.instance;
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
            int spacing = -1;
            int margin = -1;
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
                        final String[] names = instance.tilesets.getNames();
                        for (final String existing : names) {
                            // a tileset with this name is already loaded, so a suffixed name is used
                            if (existing.equals(attributeValue)) {
                                tilesetName = attributeValue + "2";
                                instance.tilesets.setAnimated(tilesetName, true);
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
                final TilesetCache tilesets = instance.tilesets;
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
                    tilesets.paddingX.put(tilesetName, spacing);
                }
                if (margin >= 0) {
                    tilesets.paddingY.put(tilesetName, margin);
                }
                if (source != null) {
                    tilesets.tileFlags.put(tilesetName, source);
                }
            }
        }
        else {
            tilesetName = null;
        }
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
                while (true) {
                    final int next2 = xmlPullParser.next();
                    final String name2 = xmlPullParser.getName();
                    if (next2 == XmlPullParser.END_TAG) {
                        if (name2.equals("properties")) {
                            break;
                        }
                        continue;
                    } else {
                        if (name2 != null && name2.equals("property")) {
                            final int attributeCount = xmlPullParser.getAttributeCount();
                            String value = null;
                            String propertyName = null;
                            for (int k = 0; k < attributeCount; ++k) {
                                final String attributeName2 = xmlPullParser.getAttributeName(k);
                                final String attributeValue2 = xmlPullParser.getAttributeValue(k);
                                if (!attributeName2.equals("name")) {
                                    if (attributeName2.equals("value")) {
                                        value = attributeValue2;
                                    }
                                }
                                else {
                                    propertyName = attributeValue2;
                                }
                            }
                            switch (MapUtil.classifyValue(value)) {
                                case 0: {
                                    instance.tilesets.putProperty(Integer.parseInt(value), tilesetName, propertyName);
                                    continue;
                                }
                                case 1: {
                                    instance.tilesets.putProperty(Float.parseFloat(value), tilesetName, propertyName);
                                    continue;
                                }
                                case 3: {
                                    instance.tilesets.putProperty(Boolean.parseBoolean(value), tilesetName, propertyName);
                                    continue;
                                }
                                case 2: {
                                    instance.tilesets.putProperty(value, tilesetName, propertyName);
                                    continue;
                                }
                            }
                        }
                    }
                }
            }
            else if (name.equals("image") && xmlPullParser.getName().equals("image")) {
                final int attributeCount2 = xmlPullParser.getAttributeCount();
                String trans = null;
                String imageSource = null;
                String fileName = null;
                int imageWidth = 0;
                int imageHeight = 0;
                for (int k = 0; k < attributeCount2; ++k) {
                    final String attributeName3 = xmlPullParser.getAttributeName(k);
                    final String attributeValue3 = xmlPullParser.getAttributeValue(k);
                    if (attributeName3.equals("source")) {
                        fileName = attributeValue3.substring(attributeValue3.lastIndexOf('/') + 1, attributeValue3.length());
                        imageSource = attributeValue3;
                    }
                    else if (attributeName3.equals("trans")) {
                        trans = attributeValue3;
                    }
                    else if (attributeName3.equals("width")) {
                        imageWidth = Integer.parseInt(attributeValue3);
                    }
                    else if (attributeName3.equals("height")) {
                        imageHeight = Integer.parseInt(attributeValue3);
                    }
                }
                if (this.filePath != null) {
                    final String encode = Uri.encode("/" + imageSource);
                    final String filePath = nB.b(DocumentUtils.getParentUri(this.filePath), encode);
                    Uri uri;
                    if (!DocumentUtils.isFullUri(filePath)) {
                        uri = DocumentUtils.resolveUri(((MainActivity) instance.host.activity).getPref("prd"), filePath);
                    }
                    else {
                        uri = Uri.parse(filePath);
                    }
                    if (uri != null) {
                        byte[] byteArray;
                        if (this.useContentResolver) {
                            // read the bitmap through the content resolver and re-encode it as PNG
                            ParcelFileDescriptor openFileDescriptor = null;
                            Bitmap decodeFileDescriptor = null;
                            try {
                                try {
                                    openFileDescriptor = ((MainActivity) instance.host.activity).getContentResolver().openFileDescriptor(uri, "r");
                                    FileDescriptor fileDescriptor;
                                    if (openFileDescriptor != null) {
                                        fileDescriptor = openFileDescriptor.getFileDescriptor();
                                    }
                                    else {
                                        fileDescriptor = null;
                                    }
                                    decodeFileDescriptor = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                                }
                                catch (Exception ex) {
                                    final String documentId = DocumentsContract.getDocumentId(uri);
                                    final String location = documentId.substring(documentId.lastIndexOf(':') + 1);
                                    ((MainActivity) instance.host.activity).showDialog("File not found.", "Can't find file in location:\n" + location);
                                }
                            }
                            finally {
                                if (openFileDescriptor != null) {
                                    try {
                                        openFileDescriptor.close();
                                    }
                                    catch (IOException ex2) {
                                        ex2.printStackTrace();
                                    }
                                }
                            }
                            final Bitmap bitmap = decodeFileDescriptor;
                            byte[] toByteArray = null;
                            if (bitmap != null) {
                                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                decodeFileDescriptor.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                                toByteArray = byteArrayOutputStream.toByteArray();
                                try {
                                    byteArrayOutputStream.close();
                                }
                                catch (IOException ex3) {
                                    ex3.printStackTrace();
                                }
                            }
                            byteArray = toByteArray;
                        }
                        else {
                            // fall back to the bundled assets below the TMEditor folder
                            final int index = filePath.indexOf("TMEditor");
                            String assetPath = null;
                            if (index > 0) {
                                assetPath = filePath.substring(index);
                            }
                            if (assetPath != null) {
                                final AssetManager assets = ((MainActivity) instance.host.activity).getResources().getAssets();
                                InputStream open = null;
                                byteArray = null;
                                try {
                                    open = assets.open(Uri.decode(assetPath));
                                    final int available = open.available();
                                    if (available > 0) {
                                        byteArray = new byte[available];
                                        if (open.read(byteArray) <= 0) {
                                            byteArray = null;
                                        }
                                    }
                                }
                                catch (IOException ex4) {
                                    ex4.printStackTrace();
                                    ((MainActivity) instance.host.activity).showDialog("File not found.", "Can't find file in location:\n" + Uri.decode(assetPath));
                                }
                                finally {
                                    if (open != null) {
                                        try {
                                            open.close();
                                        }
                                        catch (IOException ex6) {
                                            ex6.printStackTrace();
                                        }
                                    }
                                }
                            }
                            else {
                                byteArray = null;
                            }
                        }
                        if (byteArray != null) {
                            final AppSettings settings = AppSettings.instance;
                            final float scaledTileSize = MapUtil.getScaledTileSize();
                            settings.tilesetPaneHeight = settings.scale * 35.0f + scaledTileSize;
                            final int tileWidth = instance.tilesets.getTileWidth(tilesetName);
                            final int tileHeight = instance.tilesets.getTileHeight(tilesetName);
                            final TilesetCache tilesets = instance.tilesets;
                            final ArrayMap regions = tilesets.regions;
                            if (regions.containsKey(tilesetName)) {
                                regions.removeKey(tilesetName);
                                tilesets.maskRegions.removeKey(tilesetName);
                            }
                            if (imageWidth > 0 && imageHeight > 0) {
                                tilesets.regionWidths.put(tilesetName, imageWidth);
                                tilesets.regionHeights.put(tilesetName, imageHeight);
                            }
                            if (fileName != null) {
                                tilesets.tileMarks.put(tilesetName, fileName);
                            }
                            if (imageSource != null) {
                                tilesets.tileLimits.put(tilesetName, imageSource);
                            }
                            tilesets.addTileset(byteArray, tilesetName, imageSource, tileWidth, tileHeight);
                            tilesets.collidable.put(tilesetName, Boolean.TRUE);
                            tilesets.layerCounts.put(tilesetName, nB.b(tilesetName, ".tsx"));
                            if (trans != null) {
                                tilesets.layerTotals.put(tilesetName, trans);
                            }
                        }
                    }
                    else {
                        ((MainActivity) instance.host.activity).showDialog(DialogUtils.join3("The file ", imageSource, " cannot be located."), "The source file bitmaps/decoration.png must be located in the directory where TMEditor saves projects.\n Approximately: TMEeditor/bitmaps/decoration.png");
                    }
                }
            }
            if (!name.equals("tile")) {
                continue;
            }
            final int tileId = Integer.parseInt(xmlPullParser.getAttributeValue(0));
            while (true) {
                final int next3 = xmlPullParser.next();
                final String name2 = xmlPullParser.getName();
                if (name2 == null) {
                    continue;
                }
                if (next3 == XmlPullParser.END_TAG) {
                    if (name2.equals("tile")) {
                        break;
                    }
                    continue;
                } else if (name2.equals("properties")) {
                    while (true) {
                        final int next4 = xmlPullParser.next();
                        final String name3 = xmlPullParser.getName();
                        if (name3 == null) {
                            continue;
                        }
                        if (next4 == XmlPullParser.END_TAG) {
                            if (name3.equals("properties")) {
                                break;
                            }
                            continue;
                        } else {
                            if (!name3.equals("property")) {
                                continue;
                            }
                            final int attributeCount3 = xmlPullParser.getAttributeCount();
                            String value2 = null;
                            String propertyName2 = null;
                            for (int k = 0; k < attributeCount3; ++k) {
                                final String attributeName4 = xmlPullParser.getAttributeName(k);
                                final String attributeValue4 = xmlPullParser.getAttributeValue(k);
                                if (!attributeName4.equals("name")) {
                                    if (attributeName4.equals("value")) {
                                        value2 = attributeValue4;
                                    }
                                }
                                else {
                                    propertyName2 = attributeValue4;
                                }
                            }
                            switch (MapUtil.classifyValue(value2)) {
                                case 0: {
                                    instance.tilesets.putTileProperty(tilesetName, tileId, propertyName2, Integer.parseInt(value2));
                                    continue;
                                }
                                case 1: {
                                    instance.tilesets.putTileProperty(tilesetName, tileId, propertyName2, Float.parseFloat(value2));
                                    continue;
                                }
                                case 3: {
                                    instance.tilesets.putTileProperty(tilesetName, tileId, propertyName2, Boolean.parseBoolean(value2));
                                    continue;
                                }
                                case 2: {
                                    instance.tilesets.putTileProperty(tilesetName, tileId, propertyName2, value2);
                                    continue;
                                }
                            }
                        }
                    }
                }
                else {
                    if (name2.equals("animation")) {
                        // existing animations of this tileset are dropped once per import
                        if (!this.animationsStarted) {
                            this.animationsStarted = true;
                            final Array animations = instance.palette.getAnimations(tilesetName);
                            if (animations != null) {
                                animations.clear();
                            }
                        }
                        final AnimatedTileSet animatedTileSet = new AnimatedTileSet();
                        animatedTileSet.originY = tileId;
                        while (true) {
                            final int next5 = xmlPullParser.next();
                            final String name4 = xmlPullParser.getName();
                            if (name4 == null) {
                                continue;
                            }
                            if (next5 == XmlPullParser.END_TAG) {
                                if (name4.equals("animation")) {
                                    animatedTileSet.originX = animatedTileSet.getTileAt(0).getId();
                                    this.animations.add(animatedTileSet);
                                    instance.palette.addObject(animatedTileSet, tilesetName);
                                    break;
                                }
                                continue;
                            } else {
                                if (!name4.equals("frame")) {
                                    continue;
                                }
                                final int attributeCount4 = xmlPullParser.getAttributeCount();
                                int frameTileId = -1;
                                int duration = -1;
                                for (int k = 0; k < attributeCount4; ++k) {
                                    final String attributeName5 = xmlPullParser.getAttributeName(k);
                                    final String attributeValue5 = xmlPullParser.getAttributeValue(k);
                                    if (attributeName5.equals("tileid")) {
                                        frameTileId = Integer.parseInt(attributeValue5);
                                    }
                                    else {
                                        if (!attributeName5.equals("duration")) {
                                            continue;
                                        }
                                        duration = Integer.parseInt(attributeValue5);
                                    }
                                }
                                if (frameTileId < 0 || duration < 0) {
                                    continue;
                                }
                                final StaticTiledMapTile staticTiledMapTile = new StaticTiledMapTile((TextureRegion) null);
                                staticTiledMapTile.setId(instance.tilesets.getFirstId(tilesetName) + frameTileId);
                                animatedTileSet.addTile(staticTiledMapTile, frameTileId, duration);
                            }
                        }
                    }
                    continue;
                }
            }
        }
        return tilesetName;
    }

    public final void resolveTiles() {
        if (this.animations.size > 0) {
            for (int i = 0; i < this.animations.size; ++i) {
                final AnimatedTileSet set = (AnimatedTileSet) this.animations.get(i);
                final Array tiles = set.tiles.keys().toArray();
                for (int j = 0; j < tiles.size; ++j) {
                    final StaticTiledMapTile staticTiledMapTile = (StaticTiledMapTile) tiles.get(j);
                    final int id = staticTiledMapTile.getId();
                    staticTiledMapTile.setTextureRegion(MapState.instance.tilesets.getRegion(id));
                }
                final Vector2 offset = MapState.instance.palette.getTilePosition(set.originX, this.offset);
                if (offset != null) {
                    set.offsetX = offset.x;
                    set.offsetY = offset.y;
                }
            }
        }
    }
}
