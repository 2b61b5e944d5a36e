/*
 * Serializes the loaded map to TMX-style XML and writes it as UTF-8 bytes to an output stream.
 * writeMap resets the shared state and picks the orientation. It then builds the opening tag with
 * mapHeader, map properties with propertiesToXml and tileset blocks with tilesetXml, and writes
 * that text in one go. writeLayers then streams every layer, handing bulk tile data to writeLines,
 * and writeMap ends with the closing tag. The reused buffer, the nextId layer counter and the
 * per-tileset scratch maps are shared between these calls, so they are only coherent when driven
 * through writeMap in that order.
 */
package app.export;

import app.bytes.AppSettings;
import app.bytes.MapUtil;
import app.editor.LayerGroup;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.editor.TilesetCache;
import app.effects.AnimatedTileSet;
import app.input.MapEditor;
import app.input.TilesetPalette;
import app.objects.CircleObject;
import app.objects.EllipseObject;
import app.objects.PolygonObject;
import app.objects.PolylineObject;
import app.objects.RectangleObject;
import app.objects.TileObject;
import android.text.TextUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.google.android.gms.internal.ads.Bi;
import com.google.android.gms.internal.ads.nB;
import com.cysato.app.android.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public final class TmxExporter {
   /**
    * Set by writeMap from the isometric setting and read by mapHeader for the orientation
    * attribute, so it is null until writeMap has run.
    */
   public String orientation;
   /**
    * Running layer id: writeMap resets it to 0 and writeLayers increments it before each layer, so
    * the first layer written gets id 1, the next 2, and so on.
    */
   public int nextId;
   /**
    * Shared text buffer: writeMap fills it with the header and tilesets, writeLayers appends layer
    * markup, and writeLines flushes it to the stream once it reaches 1024 characters. Text still
    * held after the last layer goes out together with the closing map tag.
    */
   public final com.badlogic.gdx.utils.StringBuilder buffer;
   /**
    * Scratch map from tileset name to an Array of single-entry ArrayMaps, each mapping a local
    * tile id to its animation XML; tilesetXml clears it at the start of each embedded tileset.
    */
   public final ArrayMap animations;
   /**
    * Local tile ids of the current tileset whose animation was already written inside a property
    * tile element, so the animation pass does not emit a second tile element for the same id.
    */
   public final Array emittedTileIds;
   /**
    * Scratch map from tileset name to an Array of single-entry ArrayMaps, each mapping a local
    * tile id to a finished properties block; it is only cleared when a tileset has per-tile
    * properties, and lookups go by name.
    */
   public final ArrayMap tileProperties;

   public TmxExporter() {
      this.buffer = new com.badlogic.gdx.utils.StringBuilder();
      this.animations = new ArrayMap(0);
      this.emittedTileIds = new Array(0);
      this.tileProperties = new ArrayMap(0);
   }

   /** The text as XML attribute or element text: &, <, >, " and ' as entities; null stays null. */
   public static String escape(Object text) {
      return text == null ? null : TextUtils.htmlEncode(text.toString());
   }

   /**
    * Returns one property element per entry, in ArrayMap order, with names and values escaped;
    * with no entries it returns null rather than an empty array, which lets writeMap skip the
    * properties wrapper. For example the entry author to A&B yields a property line whose value is
    * A&amp;B.
    */
   public static String[] propertiesToXml(Bi customProperties) {
      ArrayMap map = customProperties.l();
      map.shrink();
      int size = map.size;
      String[] lines;
      if (size > 0) {
         lines = new String[size];

         for(int i = 0; i < size; ++i) {
            Object key = map.getKeyAt(i);
            Object value = map.getValueAt(i);
            lines[i] = "<property name=\"" + escape(key) + "\" value=\"" + escape(value) + "\"/>";
         }
      } else {
         lines = null;
      }

      return lines;
   }

   /**
    * Flattens the layer into a row-major gid array in TMX order, top row first and each row left
    * to right. Null cells and cells without a tile keep the array default of 0. Example: a 2x2
    * layer with only tile id 5 at x 0, y 1 gives [5, 0, 0, 0].
    */
   public static int[] cellGids(ObjectTileLayer layer) {
      int width = layer.getWidth();
      int height = layer.getHeight();
      int[] gids = new int[width * height];
      int index = 0;

      // Rows are written top-down, while the layer stores them bottom-up.
      for(int y = height - 1; y >= 0; --y) {
         for(int x = 0; x < width; ++x) {
            TiledMapTileLayer.Cell cell = layer.getCell(x, y);
            if (cell != null) {
               TiledMapTile tile = cell.getTile();
               if (tile != null) {
                  gids[index] = tile.getId();
               }
            }

            // The index advances for every cell, filled or empty, so the gid for x, y lands at
            // (height - 1 - y) * width + x.
            ++index;
         }
      }

      return gids;
   }

   /**
    * Builds the tileset section as a list of text lines, handling each name from the cache in
    * order. An external tileset becomes a single self-closing element that points at its source.
    * An embedded one gets full attributes, optional properties, an image element, tile elements
    * for per-tile properties and animations, and a closing tag. Property and animation data comes
    * from MapState.instance, and the animations, tileProperties and emittedTileIds fields are
    * reused as per-tileset scratch space.
    */
   public final Array tilesetXml(TilesetCache tilesets) {
      String[] names = tilesets.getNames();
      Array lines = new Array();

      for(int i = 0; i < names.length; ++i) {
         String name = names[i];
         int firstId = tilesets.getFirstId(name);
         int tileWidth = tilesets.getTileWidth(name);
         int tileHeight = tilesets.getTileHeight(name);
         int columns = tilesets.getColumns(name);
         int tileCount = tilesets.getTileCount(name);
         int spacing = tilesets.getSpacing(name);
         int margin = tilesets.getMargin(name);
         boolean external = tilesets.isExternalTsx(name);
         String header;
         if (external) {
            // The stored source path is preferred, and the recorded file name is the fallback when
            // no path was kept for this name.
            String tsxSource = (String)tilesets.tsxSources.get(name);
            Gdx.app.log("TmxExporter", "nextTilesetName = " + name);
            Gdx.app.log("TmxExporter", "tsxSource = " + tsxSource);
            if (tsxSource == null) {
               tsxSource = (String)tilesets.tsxFileNames.get(name);
            }

            // An external reference carries only source and firstgid, since tile size, spacing and
            // image are described in the referenced file.
            header = "<tileset source=\"" + escape(tsxSource) + "\" firstgid=\"" + firstId + "\"";
         } else {
            header = "<tileset firstgid=\"" + firstId + "\" name=\"" + escape(name) + "\" columns=\"" + columns + "\" tilecount=\"" + tileCount + "\" spacing=\"" + spacing + "\" margin=\"" + margin + "\" tilewidth=\"" + tileWidth + "\" tileheight=\"" + tileHeight + "\"";
         }

         ArrayMap transparentColors = tilesets.transColors;
         String trans;
         // The trans attribute is added only when a transparent colour is stored under this
         // tileset name.
         if (!transparentColors.containsKey(name)) {
            trans = null;
         } else {
            trans = (String)transparentColors.get(name);
         }

         if (trans != null) {
            header = header + " trans=\"" + trans + "\"";
         }

         // The external element is closed here with no children; the embedded one stays open for
         // the child lines below and is closed at the end of this iteration.
         lines.add(external ? nB.b(header, "/>") : nB.b(header, ">"));
         ArrayMap tileProperties = this.tileProperties;
         ArrayMap animations = this.animations;
         if (!external) {
            MapState state = MapState.instance;
            ArrayMap allProperties = state.tilesets.properties;
            ArrayMap properties;
            if (allProperties.containsKey(name)) {
               properties = (ArrayMap)allProperties.get(name);
            } else {
               properties = null;
            }

            // Tileset-level properties are added as one multi-line entry (opening tag, one
            // property per line, closing tag), and only when the map exists and has entries.
            if (properties != null && properties.size > 0) {
               String propertiesXml = "<properties>";
               for(ObjectMap.Entry entry : (Iterable<ObjectMap.Entry>)properties) {
                  propertiesXml = nB.b(propertiesXml, "\n") + "<property name=\"" + escape(entry.key) + "\" value=\"" + escape(entry.value) + "\"/>";
               }

               lines.add(nB.b(propertiesXml, "\n") + "</properties>");
            }

            int textureWidth = tilesets.getTextureWidth(name);
            int textureHeight = tilesets.getTextureHeight(name);
            // Width and height are the texture's pixel size from the cache; the image source is
            // escaped like other attribute values.
            lines.add("<image source=\"" + escape(tilesets.imageSources.get(name)) + "\" width=\"" + textureWidth + "\" height=\"" + textureHeight + "\"/>");
            // Cleared per embedded tileset so animation XML from the previous tileset is not
            // merged into this one.
            animations.clear();
            TilesetPalette palette = state.palette;
            ArrayMap animationsByTileset = palette.animationsByTileset;
            Array tilesetAnimations;
            int animatedCount;
            // The palette's animation count for this name decides whether anything is built; the
            // animated tiles themselves then come from getAnimations.
            if (animationsByTileset.containsKey(name) && (tilesetAnimations = (Array)animationsByTileset.get(name)) != null) {
               tilesetAnimations.shrink();
               animatedCount = tilesetAnimations.size;
            } else {
               animatedCount = 0;
            }

            if (animatedCount > 0) {
               Array animatedTiles = palette.getAnimations(name);

               for(int j = 0; j < animatedTiles.size; ++j) {
                  AnimatedTileSet animatedTile = (AnimatedTileSet)animatedTiles.get(j);
                  // Only animated tiles whose first frame resolves to this tileset name are turned
                  // into animation XML here.
                  if (state.tilesets.getTilesetName(animatedTile.firstFrameId).equals(name)) {
                     String animationXml;
                     if (state.tilesets.getTilesetName(animatedTile.firstFrameId).equals(name)) {
                        Array frames = new Array(0);
                        int frameCount = animatedTile.frameCount;

                        // For each frame, the tile's position in animatedTile.tiles selects its
                        // duration, and tileid is the frame's global id minus the firstgid of the
                        // tileset that owns that id. Example: global id 37 in a tileset with
                        // firstgid 33 gives tileid 4.
                        for(int k = 0; k < frameCount; ++k) {
                           StaticTiledMapTile tile = animatedTile.getTileAt(k);
                           int frameIndex = animatedTile.tiles.indexOfKey(tile);
                           int duration = animatedTile.durations.get(frameIndex);
                           int id = tile.getId();
                           TilesetCache cache = state.tilesets;
                           frames.add("<frame tileid=\"" + (id - cache.getFirstId(cache.getTilesetName(id))) + "\" duration=\"" + duration + "\"/>");
                        }

                        // Frames are joined as an animation element with one frame per line; an
                        // animation with no frames yields null, and nothing is stored for it.
                        if (frames.size > 0) {
                           String framesXml = "<animation>";
                           for(int k = 0; k < frames.size; ++k) {
                              framesXml = framesXml + "\n" + (String)frames.get(k);
                           }

                           animationXml = nB.b(framesXml, "\n</animation>");
                        } else {
                           animationXml = null;
                        }
                     } else {
                        animationXml = null;
                     }

                     if (animationXml != null) {
                        // Stored under animatedTile.localId, which must equal the local id used
                        // for per-tile properties for the animation to be merged into that tile
                        // element later.
                        int localId = animatedTile.localId;
                        ArrayMap animationEntry = new ArrayMap(0);
                        animationEntry.put(Integer.valueOf(localId), animationXml);
                        Array animationList = (Array)animations.get(name);
                        if (animationList == null) {
                           animationList = new Array(0);
                           animations.put(name, animationList);
                        }

                        animationList.add(animationEntry);
                     }
                  }
               }
            }

            // Per-tile property maps for this tileset, keyed by local tile id.
            ArrayMap tilePropertyMaps = (ArrayMap)state.tilesets.tileProperties.get(name);
            if (tilePropertyMaps != null) {
               // Reset before collecting this tileset's blocks, so property XML built for another
               // tileset is dropped.
               tileProperties.clear(0);

               for(Integer localId : (ArrayMap.Keys<Integer>)tilePropertyMaps.keys()) {
                  int tileOffset = localId;
                  // The local id is turned into a global id and checked with the cache's owner
                  // lookup; a local id whose global id resolves to another name or to none is
                  // skipped.
                  int globalId = state.tilesets.getFirstId(name) + tileOffset;
                  String owner = state.tilesets.getTilesetName(globalId);
                  if (owner != null && owner.equals(name)) {
                     ArrayMap tilePropertyMap = (ArrayMap)tilePropertyMaps.get(localId);
                     if (tilePropertyMap != null) {
                        String propertiesXml = "<properties>\n";
                        for(ObjectMap.Entry entry : (Iterable<ObjectMap.Entry>)tilePropertyMap) {
                           // Entries with a null key or null value are left out, so a map holding
                           // only such entries still produces an empty properties block.
                           if (entry.key != null && entry.value != null) {
                              propertiesXml = propertiesXml + "<property name=\"" + escape(entry.key) + "\" value=\"" + escape(entry.value) + "\"/>\n";
                           }
                        }

                        String closedXml = nB.b(propertiesXml, "</properties>");
                        ArrayMap propertyEntry = new ArrayMap(0);
                        propertyEntry.put(localId, closedXml);
                        Array propertyList = (Array)tileProperties.get(name);
                        if (propertyList == null) {
                           propertyList = new Array(0);
                           tileProperties.put(name, propertyList);
                        }

                        propertyList.add(propertyEntry);
                     }
                  }
               }
            }
         }

         Array emittedIds = this.emittedTileIds;
         // Reset per tileset so ids emitted for an earlier tileset do not suppress animations
         // here.
         emittedIds.clear();
         // Each tile with properties produces an opening tile element, its properties block, any
         // animation with the same local id, and a closing tag; ids that got an animation are
         // recorded in emittedIds.
         if (tileProperties.size > 0) {
            Array propertyList = (Array)tileProperties.get(name);
            if (propertyList != null && propertyList.size > 0) {
               for(int j = 0; j < propertyList.size; ++j) {
                  for(ObjectMap.Entry entry : (Iterable<ObjectMap.Entry>)(ArrayMap)propertyList.get(j)) {
                     int tileId = (Integer)entry.key;
                     lines.add("<tile id=\"" + tileId + "\">");
                     lines.add((String)entry.value);
                     Array animationList = (Array)animations.get(name);
                     if (animationList != null) {
                        for(int k = 0; k < animationList.size; ++k) {
                           // Each list entry is a single-entry map, so this lookup either finds
                           // the animation for this exact id or returns null.
                           String animationXml = (String)((ArrayMap)animationList.get(k)).get(Integer.valueOf(tileId));
                           if (animationXml != null) {
                              lines.add(animationXml);
                              emittedIds.add(Integer.valueOf(tileId));
                           }
                        }
                     }

                     lines.add("</tile>");
                  }
               }
            }
         }

         // Animated tiles that had no properties still need their own <tile> element.
         if (animations.size > 0) {
            Array animationList = (Array)animations.get(name);
            if (animationList != null) {
               Iterator iterator = animationList.iterator();

               while(iterator.hasNext()) {
                  ArrayMap animationMap = (ArrayMap)iterator.next();

                  for(int j = 0; j < animationMap.size; ++j) {
                     int tileId = (Integer)animationMap.getKeyAt(j);
                     boolean alreadyEmitted = false;

                     // Linear search through the ids already written for this tileset in the
                     // properties pass.
                     for(int k = 0; k < emittedIds.size; ++k) {
                        if (((Integer)emittedIds.get(k)).intValue() == tileId) {
                           alreadyEmitted = true;
                           break;
                        }
                     }

                     if (!alreadyEmitted) {
                        String animationXml = (String)animationMap.getValueAt(j);
                        lines.add("<tile id=\"" + tileId + "\">");
                        lines.add(animationXml);
                        lines.add("</tile>");
                     }
                  }
               }
            }
         }

         // External tilesets were already self-closed, so only embedded ones get the closing tag.
         if (!external) {
            lines.add("</tileset>");
         }
      }

      return lines;
   }

   /**
    * Builds the opening map tag. It throws GdxRuntimeException when no map is loaded, and returns
    * null when any of mapWidth, mapHeight, tileWidth or tileHeight is missing or no editor exists;
    * writeMap turns that null into a status message. The four values are cast to Integer, so they
    * must be stored as Integers.
    */
   public final String mapHeader(MapProperties properties) {
      if (!AppSettings.instance.mapLoaded) {
         throw new GdxRuntimeException("Map is not initialised...");
      }

      if (properties.containsKey("mapWidth") && properties.containsKey("mapHeight") && properties.containsKey("tileWidth") && properties.containsKey("tileHeight")) {
         MapState state = MapState.instance;
         if (state.editor != null) {
            int mapWidth = (Integer)properties.get("mapWidth");
            int mapHeight = (Integer)properties.get("mapHeight");
            int tileWidth = (Integer)properties.get("tileWidth");
            int tileHeight = (Integer)properties.get("tileHeight");
            Array layerList = state.layerGroup.layers;
            layerList.shrink();
            // nextlayerid is the layer count plus one, e.g. three layers give 4.
            int nextLayerId = layerList.size + 1;
            MapEditor editor = state.editor;
            Array objectIds = editor.layerObjectIds;
            // The editor's layerObjectIds list is cleared and refilled here as a side effect of
            // building the header.
            objectIds.clear();
            ObjectTileLayer[] layers = state.layerGroup.getLayers();
            int maxObjectId = 0;
            if (layers != null) {
               for(ObjectTileLayer layer : layers) {
                  // Each layer's value from nextObjectId is collected unless it is 0, and the
                  // largest collected value is kept below.
                  int objectId = editor.nextObjectId(layer);
                  if (objectId != 0) {
                     objectIds.add(Integer.valueOf(objectId));
                  }
               }

               Iterator iterator = objectIds.iterator();

               while(iterator.hasNext()) {
                  int objectId = (Integer)iterator.next();
                  if (objectId > maxObjectId) {
                     maxObjectId = objectId;
                  }
               }
            }

            // nextobjectid is the largest collected value plus one; with no layers, or only zeros,
            // it is 1. Example: values 4 and 9 give 10.
            ++maxObjectId;
            String widthText = Integer.toString(mapWidth);
            String heightText = Integer.toString(mapHeight);
            String tileWidthText = Integer.toString(tileWidth);
            String tileHeightText = Integer.toString(tileHeight);
            String nextLayerIdText = Integer.toString(nextLayerId);
            String nextObjectIdText = Integer.toString(maxObjectId);
            // Attribute order is version, orientation, renderorder, width, height, tilewidth,
            // tileheight, nextlayerid, nextobjectid; renderorder is fixed to right-down.
            return nB.e(new StringBuilder("<map version=\"1.0\" orientation=\"").append(this.orientation)
                  .append("\" renderorder=\"right-down\" width=\"").append(widthText).append("\" height=\"").append(heightText)
                  .append("\" tilewidth=\"").append(tileWidthText).append("\" tileheight=\"").append(tileHeightText)
                  .append("\" nextlayerid=\"").append(nextLayerIdText).append("\" nextobjectid=\""), nextObjectIdText, "\">");
         }
      }

      return null;
   }

   /**
    * Writes the whole document in three stages: the header and tilesets, then the layers, then the
    * closing tag. It is synchronized because buffer and nextId are instance state reused by every
    * stage. Nothing is written when no map is loaded. When the header cannot be built, a status
    * message is shown and the method returns before any bytes reach the stream.
    */
   public final synchronized void writeMap(TilesetCache tilesets, OutputStream stream) throws IOException {
      // Layer ids and the buffer are reset so a previous or aborted run leaves nothing behind.
      this.nextId = 0;
      this.buffer.delete(0, this.buffer.length());
      this.buffer.clear();
      AppSettings settings = AppSettings.instance;
      if (settings.mapLoaded) {
         // The orientation must be set before mapHeader runs, because the header reads this field.
         if (settings.isometric) {
            this.orientation = "isometric";
         } else {
            this.orientation = "orthogonal";
         }

         this.buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
         MapState state = MapState.instance;
         String header = this.mapHeader(state.mapProperties);
         if (header == null) {
            ((MainActivity)state.host.activity).showStatus(state.textBundle.get("no_mapsize_tilesize"), false, true);
            return;
         }

         // The header goes right after the XML declaration, followed by optional map properties
         // and then all tileset lines.
         this.buffer.append(header).append("\n");
         String[] propertyLines = propertiesToXml(state.customProperties);
         if (propertyLines != null) {
            this.buffer.append("<properties>\n");

            for(String propertyLine : propertyLines) {
               this.buffer.append(propertyLine + "\n");
            }

            this.buffer.append("</properties>\n");
         }

         Array tilesetLines = this.tilesetXml(tilesets);
         tilesetLines.shrink();

         for(int i = 0; i < tilesetLines.size; ++i) {
            String line = (String)tilesetLines.get(i);
            this.buffer.append(line + "\n");
         }

         // The declaration, header, properties and tilesets are sent in one write, and the buffer
         // is emptied so writeLayers starts with no text in it.
         byte[] bytes = this.buffer.toString().getBytes(StandardCharsets.UTF_8);

         stream.write(bytes);
         this.buffer.delete(0, this.buffer.length());
         this.buffer.clear();

         // writeLayers may leave its last markup in the buffer; the closing map tag is appended to
         // that and both are written together.
         this.writeLayers(MapState.instance.layerGroup, stream);
         this.buffer.append("</map>\n");
         byte[] closingBytes = this.buffer.toString().getBytes(StandardCharsets.UTF_8);

         stream.write(closingBytes);
      }
   }

   /**
    * Writes the layers from the last array element to the first. A layer with layerType 1 becomes
    * a tile layer with a data element; any other type becomes an object group with one object
    * element per map object. Object group text only accumulates in the buffer, while a tile layer
    * flushes the buffer when its data header is complete and streams the cell data through
    * writeLines.
    */
   public final void writeLayers(LayerGroup layerGroup, OutputStream stream) throws IOException {
      ObjectTileLayer[] layers = layerGroup.getLayers();
      if (layers != null) {
         for(int i = layers.length - 1; i >= 0; --i) {
            ObjectTileLayer layer = layers[i];
            String name = escape(layer.getName());
            int width = layer.getWidth();
            int height = layer.getHeight();
            float opacity = layer.getOpacity();
            // Incremented before use, so after writeMap's reset the ids run 1, 2, 3 in writing
            // order.
            ++this.nextId;
            // Tile layers carry size and opacity, e.g. opacity="1.0" from Float formatting; object
            // groups carry only id and name.
            String openTag = nB.b(layer.layerType == 1
                  ? "<layer id=\"" + this.nextId + "\" name=\"" + name + "\" width=\"" + width + "\" height=\"" + height
                  + "\" opacity=\"" + opacity + "\">" : "<objectgroup id=\"" + this.nextId + "\" name=\"" + name + "\">",
                  "\n");
            com.badlogic.gdx.utils.StringBuilder buffer = this.buffer;
            buffer.append(openTag);
            MapProperties properties = layer.getProperties();
            // Layer properties become a properties block with escaped names and values; an empty
            // key set adds nothing.
            if (properties != null) {
               Iterator<String> keys = properties.getKeys();
               Array propertyLines;
               if (keys != null) {
                  propertyLines = new Array();

                  while(keys.hasNext()) {
                     String key = keys.next();
                     propertyLines.add("<property name=\"" + escape(key) + "\" value=\"" + escape(properties.get(key)) + "\"/>");
                  }
               } else {
                  propertyLines = null;
               }

               propertyLines.shrink();
               if (propertyLines.size > 0) {
                  buffer.append("<properties>\n");
                  Iterator iterator = propertyLines.iterator();

                  while(iterator.hasNext()) {
                     buffer.append((String)iterator.next() + "\n");
                  }

                  buffer.append("</properties>\n");
               }
            }

            int layerType = layer.layerType;
            if (layerType != 1) {
               // The object count is re-read from layer.objects on every pass.
               for(int j = 0; ; ++j) {
                  MapObjects objects = layer.objects;
                  if (j >= objects.getCount()) {
                     break;
                  }

                  MapObject object = objects.get(j);
                  // Object attributes come from MapUtil.getPropertyMap; a missing id becomes -1,
                  // which later drops the id attribute.
                  ArrayMap attributes = MapUtil.getPropertyMap(object);
                  int id;
                  if (attributes.containsKey("id")) {
                     id = (Integer)attributes.get("id");
                  } else {
                     id = -1;
                  }

                  float x = -1.0F;
                  float objectWidth;
                  float objectHeight;
                  // Width and height may be stored as Integer or Float and are both truncated to
                  // two decimals; the height is read whenever a width is present. Without a width
                  // both become -1, which suppresses the size attributes.
                  if (attributes.containsKey("width")) {
                     Object widthValue = attributes.get("width");
                     float rawWidth = widthValue instanceof Integer ? ((Integer)widthValue).intValue() : ((Float)widthValue).floatValue();
                     Object heightValue = attributes.get("height");
                     float rawHeight = heightValue instanceof Integer ? ((Integer)heightValue).intValue() : ((Float)heightValue).floatValue();
                     objectWidth = MapUtil.truncateTo2Decimals(rawWidth);
                     objectHeight = MapUtil.truncateTo2Decimals(rawHeight);
                  } else {
                     objectWidth = -1.0F;
                     objectHeight = -1.0F;
                  }

                  MapState state = MapState.instance;
                  float y;
                  // x is made relative to the editor bounds' left edge, and y is converted by
                  // MapUtil.getObjectY using the bounds height, raw y and object height. Without
                  // both coordinates, x and y stay -1.0.
                  if (attributes.containsKey("x") && attributes.containsKey("y")) {
                     float rawX = (Float)attributes.get("x");
                     float rawY = (Float)attributes.get("y");
                     Rectangle bounds = state.editor.bounds;
                     float offsetX = rawX - bounds.x;
                     float flippedY = MapUtil.getObjectY(object, bounds.height, rawY, objectHeight);
                     x = MapUtil.truncateTo2Decimals(offsetX);
                     y = MapUtil.truncateTo2Decimals(flippedY);
                  } else {
                     y = -1.0F;
                  }

                  // The rotation keeps its boxed type so it is written as integer text or float
                  // text accordingly.
                  Number rotation;
                  if (attributes.containsKey("rotation")) {
                     rotation = (Number)attributes.get("rotation");
                  } else {
                     rotation = null;
                  }

                  String objectName;
                  if (attributes.containsKey("name")) {
                     objectName = (String)attributes.get("name");
                  } else {
                     objectName = null;
                  }

                  String type;
                  if (attributes.containsKey("type")) {
                     type = (String)attributes.get("type");
                  } else {
                     type = null;
                  }

                  int gid;
                  // Only a TileObject carries a gid; gid values below 1 are not written.
                  if (object instanceof TileObject) {
                     gid = ((TileObject)object).gid;
                  } else {
                     gid = -1;
                  }

                  String objectTag;
                  // An id below 1 produces a tag with no id attribute.
                  if (id >= 1) {
                     objectTag = "<object id=\"" + Integer.toString(id) + "\"";
                  } else {
                     objectTag = "<object";
                  }

                  if (gid >= 1) {
                     objectTag = objectTag + " gid=\"" + Integer.toString(gid) + "\"";
                  }

                  // x and y are written for every object, including the -1.0 placeholders.
                  String objectXml = objectTag + " x=\"" + Float.toString(x) + "\"" + " y=\"" + Float.toString(y) + "\"";
                  // Declared outside the shape branches and left at 0, so the first polygon point
                  // is written as 0.0,0.0.
                  float pointX = 0.0F;
                  // Width and height are written only when both are non-negative.
                  if (objectWidth >= 0.0F && objectHeight >= 0.0F) {
                     objectXml = objectXml + " width=\"" + Float.toString(objectWidth) + "\"" + " height=\"" + Float.toString(objectHeight) + "\"";
                  }

                  if (rotation != null) {
                     if (rotation instanceof Integer) {
                        objectXml = objectXml + " rotation=\"" + Integer.toString(((Integer)rotation).intValue()) + "\"";
                     } else {
                        objectXml = objectXml + " rotation=\"" + Float.toString(((Float)rotation).floatValue()) + "\"";
                     }
                  }

                  if (objectName != null) {
                     objectXml = objectXml + " name=\"" + escape(objectName) + "\"";
                  }

                  if (type != null) {
                     objectXml = objectXml + " type=\"" + escape(type) + "\"";
                  }

                  String objectOpen = nB.b(objectXml, ">");
                  if (objectOpen != null) {
                     buffer.append(objectOpen.concat("\n"));
                     // A CircleObject is written as a point element and an EllipseObject as an
                     // ellipse element, with no further geometry.
                     if (object instanceof CircleObject) {
                        buffer.append("<point/>\n");
                     } else if (object instanceof EllipseObject) {
                        buffer.append("<ellipse/>\n");
                     } else if (object instanceof PolygonObject) {
                        // The polygon origin is its position shifted by the bounds' left edge,
                        // with y converted through getObjectY using the tile height. The first
                        // vertex is written as 0.0,0.0, and every later vertex as its converted
                        // position minus that origin. Example: bounds x 0, origin x 32, vertex x
                        // 64 gives a point x of 32.0.
                        Rectangle bounds = state.editor.bounds;
                        float left = bounds.x;
                        float boundsHeight = bounds.height;
                        Polygon polygon = ((PolygonObject)object).getPolygon();
                        float originX = polygon.getX() - left;
                        float originY = MapUtil.getObjectY(object, boundsHeight, polygon.getY(), MapUtil.getTileHeight());
                        float[] vertices = polygon.getVertices();
                        String points = "<polygon points=\"";
                        float pointY = 0.0F;

                        // Points are written relative to the polygon's origin.
                        for(int k = 0; k < vertices.length; k += 2) {
                           if (k >= 2) {
                              float vertexX = vertices[k] - left;
                              float vertexY = MapUtil.getObjectY(object, boundsHeight, vertices[k + 1], MapUtil.getTileHeight());
                              pointX = vertexX - originX;
                              pointY = vertexY - originY;
                           }

                           String withPoint = points + pointX + "," + pointY;
                           // True only at the last x,y pair, which closes the attribute. With six
                           // floats: k 0 checks 1 >= 5, k 2 checks 3 >= 5, and k 4 checks 5 >= 5
                           // and stops.
                           if (k + 1 >= vertices.length - 1) {
                              points = nB.b(withPoint, "\"/>");
                              break;
                           }

                           points = nB.b(withPoint, " ");
                        }

                        buffer.append(points + "\n");
                     } else if (object instanceof PolylineObject) {
                        // Polylines follow the same scheme as polygons: lineX and lineY start at
                        // 0, so the first point is 0.0,0.0, and later points are relative to the
                        // converted origin.
                        Rectangle bounds = state.editor.bounds;
                        float left = bounds.x;
                        float boundsHeight = bounds.height;
                        Polyline polyline = ((PolylineObject)object).getPolyline();
                        float originX = polyline.getX() - left;
                        float originY = MapUtil.getObjectY(object, boundsHeight, polyline.getY(), MapUtil.getTileHeight());
                        float[] vertices = polyline.getVertices();
                        String points = "<polyline points=\"";
                        float lineY = 0.0F;
                        float lineX = 0.0F;

                        for(int k = 0; k < vertices.length; k += 2) {
                           if (k >= 2) {
                              float vertexX = vertices[k] - left;
                              lineY = MapUtil.getObjectY(object, boundsHeight, vertices[k + 1], MapUtil.getTileHeight()) - originY;
                              lineX = vertexX - originX;
                           }

                           String withPoint = points + lineX + "," + lineY;
                           if (k + 1 >= vertices.length - 1) {
                              points = nB.b(withPoint, "\"/>");
                              break;
                           }

                           points = nB.b(withPoint, " ");
                        }

                        buffer.append(points + "\n");
                     } else if (object instanceof RectangleObject) {
                        // A RectangleObject with text gets a non-wrapping text element holding its
                        // escaped text; without text nothing is added.
                        RectangleObject textObject = (RectangleObject)object;
                        if (textObject.text != null) {
                           buffer.append(nB.e(new StringBuilder("<text wrap=\"false\">"), escape(textObject.text), "</text>") + "\n");
                        }
                     }

                     // Custom properties from MapUtil.getCustomPropertyMap are written only when
                     // the map is non-null and non-empty.
                     ArrayMap customProperties = MapUtil.getCustomPropertyMap(object);
                     if (customProperties != null) {
                        customProperties.shrink();
                        if (customProperties.size > 0) {
                           Iterator iterator = customProperties.iterator();
                           buffer.append("<properties>\n");

                           while(iterator.hasNext()) {
                              ObjectMap.Entry entry = (ObjectMap.Entry)iterator.next();
                              String valueAttribute = "value=\"" + escape(entry.value) + "\"";
                              buffer.append("<property " + nB.e(new StringBuilder("name=\""), escape(entry.key), "\" ") + valueAttribute + "/>\n");
                           }

                           buffer.append("</properties>\n");
                        }
                     }

                     buffer.append("</object>\n");
                  }
               }

               // The whole object group stays in the buffer; it reaches the stream at the next
               // tile layer's data header or in writeMap's final write.
               buffer.append("</objectgroup>\n");
            } else {
               // 0 = xml tiles, 1 = csv, 2 = base64, 3 = base64 gzip, 4 = base64 zlib
               int encoding = AppSettings.instance.formatIndex;
               switch(encoding) {
               case 0:
                  buffer.append("<data>\n");
                  break;
               case 1:
                  buffer.append("<data encoding=\"csv\">\n");
                  break;
               case 2:
                  buffer.append("<data encoding=\"base64\">\n");
                  break;
               case 3:
                  buffer.append("<data encoding=\"base64\" compression=\"gzip\">\n");
                  break;
               case 4:
                  buffer.append("<data encoding=\"base64\" compression=\"zlib\">\n");
                  break;
               }

               // Everything buffered so far, including earlier object groups and this layer's
               // opening tag, is written before the cell data so the data can be streamed in
               // order.
               byte[] headerBytes = buffer.toString().getBytes(StandardCharsets.UTF_8);

               stream.write(headerBytes);
               buffer.setLength(0);

               switch(encoding) {
               case 0: {
                  Array tiles = new Array();
                  // XML mode writes one tile element per cell, each on its own line.
                  int[] gids = cellGids(layer);

                  for(int k = 0; k < gids.length; ++k) {
                     tiles.add("<tile gid=\"" + gids[k] + "\"/>");
                  }

                  this.writeLines(tiles, stream, true);
                  break;
               }
               // CSV mode puts a comma after every value except the last and adds no line breaks,
               // e.g. gids [1, 0, 2] become 1,0,2.
               case 1: {
                  Array values = new Array();
                  int[] gids = cellGids(layer);

                  for(int k = 0; k < gids.length; ++k) {
                     if (k < gids.length - 1) {
                        values.add(gids[k] + ",");
                     } else {
                        values.add(Integer.toString(gids[k]));
                     }
                  }

                  this.writeLines(values, stream, false);
                  break;
               }
               case 2: {
                  Array encoded = new Array();
                  // The gids are packed into bytes by MapUtil.intsToBytes and encoded as one
                  // base64 string.
                  byte[] bytes = MapUtil.intsToBytes(cellGids(layer));
                  String base64 = Base64.getEncoder().encodeToString(bytes);
                  if (base64 != null) {
                     encoded.add(base64);
                  }

                  encoded.shrink();
                  if (encoded.size > 0) {
                     this.writeLines(encoded, stream, false);
                  }
                  break;
               }
               case 3: {
                  Array encoded = new Array();
                  int[] gids = cellGids(layer);

                  try {
                     // The bytes are gzip-compressed before base64. On an IOException the trace is
                     // printed, encoded stays empty, and the data element gets no content.
                     byte[] bytes = MapUtil.intsToBytes(gids);
                     ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                     GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
                     gzipStream.write(bytes);
                     gzipStream.finish();
                     gzipStream.close();
                     byte[] compressed = byteStream.toByteArray();
                     byteStream.close();
                     String base64 = Base64.getEncoder().encodeToString(compressed);
                     if (base64 != null) {
                        encoded.add(base64);
                     }
                  } catch (IOException e) {
                     e.printStackTrace();
                  }

                  encoded.shrink();
                  if (encoded.size > 0) {
                     this.writeLines(encoded, stream, false);
                  }
                  break;
               }
               case 4: {
                  Array encoded = new Array();
                  byte[] bytes = MapUtil.intsToBytes(cellGids(layer));
                  // A default Deflater produces zlib-wrapped output, which matches the zlib
                  // compression attribute.
                  Deflater deflater = new Deflater();
                  deflater.setInput(bytes);
                  deflater.finish();
                  // Deflate in chunks until done, so data that does not shrink is not cut off.
                  ByteArrayOutputStream compressedStream = new ByteArrayOutputStream();
                  // The chunk size is the input length or 64 bytes, whichever is larger.
                  byte[] chunk = new byte[Math.max(bytes.length, 64)];
                  while(!deflater.finished()) {
                     int length = deflater.deflate(chunk);
                     compressedStream.write(chunk, 0, length);
                  }

                  deflater.end();
                  byte[] compressed = compressedStream.toByteArray();
                  String base64 = Base64.getEncoder().encodeToString(compressed);
                  if (base64 != null) {
                     encoded.add(base64);
                  }

                  encoded.shrink();
                  if (encoded.size > 0) {
                     this.writeLines(encoded, stream, false);
                  }
                  break;
               }
               }

               // Text encodings end without a line break, so one is added before the closing data
               // tag; XML tile lines already end with one.
               if (encoding > 0) {
                  buffer.append("\n");
               }

               // The closing data and layer tags stay in the buffer until the next flush.
               buffer.append("</data>\n");
               buffer.append("</layer>\n");
            }
         }
      }
   }

   /**
    * Appends each line to the shared buffer, with a trailing newline when newLines is true. After
    * each append, a buffer of 1024 characters or more is written to the stream and emptied, so a
    * single long base64 line is flushed right after it is added. Text below that threshold is left
    * in the buffer for the caller to write.
    */
   public final void writeLines(Array lines, OutputStream stream, boolean newLines) throws IOException {
      lines.shrink();
      Iterator iterator = lines.iterator();

      while(iterator.hasNext()) {
         String line = (String)iterator.next();
         if (newLines) {
            this.buffer.append(line + "\n");
         } else {
            this.buffer.append(line);
         }

         // Flush to the stream once the buffer grows past 1 KB.
         if (this.buffer.length() >= 1024) {
            String text = this.buffer.toString();

            stream.write(text.getBytes(StandardCharsets.UTF_8));

            this.buffer.delete(0, this.buffer.length());
            this.buffer.clear();
         }
      }
   }
}
