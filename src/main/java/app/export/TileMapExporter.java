/*
 * Flattens the tile layers of a layer group into one PNG image and writes it to a document through
 * the Android content resolver. exportToPng takes the map and tile sizes from the first layer. For
 * every layer whose layerType is 1, it cuts each cell's tile out of its tileset sheet, applies the
 * cell's flips, and merges the result into a per-cell pixmap grid. In that grid, non-transparent
 * pixels from earlier layers are drawn over the newer tile. The grid is then copied into one
 * map-sized pixmap and encoded to the target document, and every pixmap is disposed. The public
 * fields carry state between these stages on the shared instance, so two exports must not run at
 * once.
 */
package app.export;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.bytes.DocumentUtils;
import app.editor.LayerGroup;
import app.editor.MapState;
import app.editor.ObjectTileLayer;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

/**
 * Class for export tilemap to PNG
 * Uses LibGDX.PixmapIO
 */
public final class TileMapExporter {
   /**
    * Single shared exporter; its fields describe only the export in progress.
    */
   public static final TileMapExporter instance = new TileMapExporter();

   public int tileWidth;
   public int tileHeight;
   public int mapWidth;
   public int mapHeight;
   /**
    * Per-cell tile images indexed [image row][column], with row 0 at the top of the picture; null
    * for empty cells, and set to null again when the export ends.
    */
   public Pixmap[][] tilePixmaps;

   public final boolean exportToPng(LayerGroup root, String path) {
      // Asks the VM to collect garbage before many pixmaps are allocated below.
      System.gc();

      ObjectTileLayer[] layers = root.getLayers();

      // With a null layer array there is nothing to draw, so the export reports failure.
      if (layers == null) {
         return false;
      }
      // The first layer's map size and tile size are used for every layer.
      TiledMapTileLayer firstLayer = layers[0];
      mapWidth = firstLayer.getWidth();
      mapHeight = firstLayer.getHeight();
      tileWidth = firstLayer.getTileWidth();
      tileHeight = firstLayer.getTileHeight();

//    Create modified and cropped tile images
      tilePixmaps = new Pixmap[mapHeight][mapWidth];

      MapState ms = MapState.instance;
      for (ObjectTileLayer layer : layers) {
         // Only layers with layerType 1 are rendered; all others are skipped.
         if (layer.layerType != 1) continue;
         for (int y = 0; y < mapHeight; ++y) {
            for (int x = 0; x < mapWidth; ++x) {
               TiledMapTileLayer.Cell cell = layer.getCell(x, y);
               if (cell == null) continue;
               TiledMapTile tile = cell.getTile();
               if (tile == null) continue;
               Pixmap savedTile = null;
               int id = tile.getId();
               String fileName = ms.tilesets.getTilesetName(id);
               // Layer row 0 is the bottom of the map but image row 0 is the top, e.g. mapHeight
               // 10 and y 0 give image row 9.
               int invertedY = mapHeight - y - 1; //invert y
               boolean xFlip = cell.getFlipHorizontally();
               boolean yFlip = cell.getFlipVertically();
               if (fileName == null) new GdxRuntimeException("Tileset name can't to be null!");
               Pixmap tileSheet = (Pixmap) ms.tilesets.pixmaps.get(fileName);
               // Without a loaded sheet, savedTile stays null and the cell keeps what earlier
               // layers put there.
               if (tileSheet != null) {
                  int tileSheetWidth = tileSheet.getWidth();
                  int tileSheetHeight = tileSheet.getHeight();

                  // Get sprite index from global tile ID
                  int firstGid = ms.tilesets.getFirstId(fileName);
                  // Global id minus the tileset's first id gives the zero-based sprite index, e.g.
                  // id 5 with firstGid 1 gives index 4.
                  int tileIndex = id - firstGid;

                  // Calculate row and column of current sprite
                  int numCols = tileSheetWidth / tileWidth;
                  int numRows = tileSheetHeight / tileHeight;

                  int currentIndex = 0;

                  // Walks the sheet row by row, counting sprites until the count equals tileIndex;
                  // an index outside the sheet leaves savedTile null.
                  findTile:
                  for (int row = 0; row < numRows; ++row) {
                     for (int col = 0; col < numCols; ++col) {
                        if (currentIndex == tileIndex) {
                           savedTile = new Pixmap(tileWidth, tileHeight, Pixmap.Format.RGBA8888);
                           // Copy pixels from tile sheet into the tile
                           int startX = col * tileWidth;
                           int startY = row * tileHeight;
                           for (int py = 0; py < tileHeight; ++py) {
                              for (int px = 0; px < tileWidth; ++px) {
                                 int pixel = tileSheet.getPixel(startX + px, startY + py);
                                 savedTile.drawPixel(px, py, pixel);
                              }
                           }

                           // Flip image horizontally if required
                           if (xFlip) {
                              int w = tileWidth;
                              int h = tileHeight;
                              Pixmap flippedPixmap = new Pixmap(savedTile.getWidth(), savedTile.getHeight(), savedTile.getFormat());
                              // Each step writes a mirrored pair of columns, so only the left half
                              // plus the middle needs visiting, e.g. width 16 visits px 0 to 8.
                              int halfWidth = w / 2;
                              for (int py = 0; py < h; ++py) {
                                 for (int px = 0; px < w; ++px) {
                                    int flippedX = w - px - 1;
                                    int pixelFlipped = savedTile.getPixel(flippedX, py);
                                    int pixelNormal = savedTile.getPixel(px, py);
                                    // The break comes after the reads but before the writes;
                                    // columns past the middle were already written as mirror
                                    // partners.
                                    if (px > halfWidth) break;
                                    flippedPixmap.drawPixel(flippedX, py, pixelNormal);
                                    flippedPixmap.drawPixel(px, py, pixelFlipped);
                                 }
                              }
                              // The unflipped copy is freed because the flipped pixmap replaces
                              // it.
                              savedTile.dispose();
                              savedTile = flippedPixmap;
                           }

                           // Flip image vertically if required
                           if (yFlip) {
                              int w = tileWidth;
                              int h = tileHeight;
                              Pixmap flippedPixmap = new Pixmap(savedTile.getWidth(), savedTile.getHeight(), savedTile.getFormat());
                              // Same pairing as the horizontal flip, swapping rows instead of
                              // columns.
                              int halfHeight = h / 2;
                              for (int px = 0; px < w; ++px) {
                                 for (int py = 0; py < h; ++py) {
                                    int flippedY = h - py - 1;
                                    int pixelFlipped = savedTile.getPixel(px, flippedY);
                                    int pixelNormal = savedTile.getPixel(px, py);

                                    if (py > halfHeight) break;
                                    flippedPixmap.drawPixel(px, flippedY, pixelNormal);
                                    flippedPixmap.drawPixel(px, py, pixelFlipped);
                                 }
                              }
                              savedTile.dispose();
                              savedTile = flippedPixmap;
                           }
                           // Whatever an earlier layer left in this cell; null when nothing has
                           // been drawn there yet.
                           Pixmap existingTile = tilePixmaps[invertedY][x];
                           // Leaving the search here lets the tile be stored in the grid below.
                           if (existingTile == null) break findTile;
                           int w = tileWidth;
                           int h = tileHeight;
                           for (int ty = 0; ty < h; ++ty) {
                              for (int tx = 0; tx < w; ++tx) {
                                 int color = existingTile.getPixel(tx, ty);
                                 // Zero is fully transparent black, so only visible pixels of the
                                 // earlier layer overwrite this layer's tile.
                                 if (color != 0) {
                                    savedTile.drawPixel(tx, ty, color);
                                 }
                              }
                           }
                           // The earlier pixmap is merged into savedTile, which takes its place in
                           // the grid below.
                           existingTile.dispose();
                           break findTile;
                        }
                        ++currentIndex;
                     }
                  }
               }
               // A null savedTile, from a missing sheet or an out-of-range index, leaves the cell
               // unchanged.
               if (savedTile != null) tilePixmaps[invertedY][x] = savedTile;
            }
         }
      }

//    Final tilemap
      Pixmap tilemapPixmap = new Pixmap(mapWidth * tileWidth, mapHeight * tileHeight, Pixmap.Format.RGBA8888);
      int y = 0;
      for (Pixmap[] row : tilePixmaps) {
         int x = 0;
         for (Pixmap t : row) {
            if (t != null) {
               for (int py = 0; py < tileHeight; ++py) {
                  for (int px = 0; px < tileWidth; ++px) {
                     int pixel = t.getPixel(px, py);
                     tilemapPixmap.drawPixel(x + px, y + py, pixel);
                  }
               }
            }
            // The offset advances even for empty cells so later tiles stay in their columns.
            x += tileWidth;
         }
         y += tileHeight;
      }

//    Save final tilemap image
      ContentResolver contentResolver = MapState.instance.host.activity.getContentResolver();
      // The path is a document URI string; the file name and the parent folder URI are derived
      // from it.
      String filename = DocumentUtils.getFileName(path);
      String parentFolder = DocumentUtils.getParentUri(path);
      Uri old = DocumentUtils.findDocument(contentResolver, Uri.parse(parentFolder), filename);
      // Any existing document with this name is deleted before a new one is created.
      if (old != null) {
         DocumentUtils.deleteDocument(contentResolver, Uri.parse(path));
      }
      Uri documentUri = Uri.parse(parentFolder);
      try {
         // Creates the document with a generic MIME type under the parent folder and returns its
         // new URI.
         documentUri = DocumentsContract.createDocument(contentResolver, documentUri, "vnd.android.document/file", filename);
      } catch (FileNotFoundException e) {
         e.printStackTrace();
         // keep the previously found document
         documentUri = old;
      }

      // True once an output stream is open; set back to false if writing the PNG fails.
      boolean isWrited = false;
      if (documentUri != null) {
         OutputStream outStream = null;
         try {
            outStream = contentResolver.openOutputStream(documentUri);
            isWrited = outStream != null;
         } catch (FileNotFoundException e) {
            e.printStackTrace();
         }
         if (outStream != null) {
            try {
               // The writer's initial buffer is sized at 1.5 bytes per pixel, e.g. 115200 bytes
               // for a 320 by 240 image.
               PixmapIO.PNG pixwriter = new PixmapIO.PNG((int) (tilemapPixmap.getWidth() * tilemapPixmap.getHeight() * 1.5f));
               try {
                  // Rows are written in stored order, since the grid already put the map's top row
                  // first.
                  pixwriter.setFlipY(false);
                  pixwriter.setCompression(Deflater.DEFAULT_COMPRESSION);
                  pixwriter.write(outStream, tilemapPixmap);
               } finally {
                  pixwriter.dispose();
                  StreamUtils.closeQuietly(outStream);
               }
            } catch (IOException e) {
               e.printStackTrace();
               isWrited = false;
            }
         }
      }
      // All pixmaps are freed whatever the outcome, so native memory is released even after a
      // failed save.
      tilemapPixmap.dispose();
      for (Pixmap[] pixmapRow : tilePixmaps) {
         for (Pixmap p : pixmapRow) {
            if (p != null) p.dispose();
         }
      }
      tilePixmaps = null;
      return isWrited;
   }
}
