/*
 * Runs one of three jobs, chosen by kind, with its inputs held in five untyped slots whose types
 * depend on the kind. Kind 0 turns a layer pixmap into a texture for the minimap cache and frees
 * the pixmaps. Kind 1 starts a worker in the foreground and completes a ResultFuture. Any other
 * kind polls the tileset palette for a picked tile and then opens the tile properties dialog. Each
 * slot is cast where it is used, so a slot of the wrong type fails at that cast in run.
 */
package app.editor;

import android.content.Context;
import android.content.Intent;

import app.bytes.AppSettings;
import app.bytes.MapUtil;
import app.editor4.MapDialogs;
import app.input.TilesetPalette;
import base.ForegroundUpdater;
import foreground.ForegroundIntents;
import foreground.ForegroundProcessor;
import future.Cancellation;
import future.ResultFuture;
import processing.WorkProcessor;
import app.ui.DialogUtils;
import work.ForegroundInfo;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.ArrayMap;

import java.util.UUID;

public final class Task implements Runnable {

  /**
   * Picks the branch in run: 0, 1, or any other value for the palette wait.
   */
  public final int kind;
  public final Object owner;
  public final Object first;
  public final Object third;
  public final Object second;
  public final Object fourth;

  public Task(Object owner, Object first, Object second, Object third, Object fourth, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
  }

  /**
   * Sets kind to 0: first is the pixmap that becomes the texture, third is the layer whose name
   * keys the cache, and second and fourth are further pixmaps freed afterwards.
   */
  public Task(MiniMapOverlay minimap, Pixmap texturePixmap, ObjectTileLayer layer,
      Pixmap vertexPixmap, Pixmap[][] shapePixmaps) {
    kind = 0;
    this.owner = minimap;
    this.first = texturePixmap;
    this.third = layer;
    this.second = vertexPixmap;
    this.fourth = shapePixmaps;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        // The texture is built before its pixmap is disposed, because libGDX uploads the pixel
        // data when the texture is constructed.
        Texture layerTexture = new Texture((Pixmap) this.first);
        String layerName = ((TiledMapTileLayer) third).getName();
        ((MiniMapOverlay) owner).textureCache.put(layerName, layerTexture);
        ((Pixmap) this.second).dispose();
        ((Pixmap) this.first).dispose();
        MiniMapOverlay.disposePixmaps((Pixmap[][]) this.fourth);
        break;
      }
      case 1:
        ResultFuture future;
        try {
          future = (ResultFuture) this.first;
          // A cancelled future skips the foreground work but is still completed with null below.
          if (!(future.value instanceof Cancellation)) {
            String workerId = ((UUID) this.second).toString();
            ForegroundUpdater updater = (ForegroundUpdater) owner;
            int state = updater.specStore.getState(workerId);
            // A state of 0, or one that DialogUtils treats as finished, throws here; the catch
            // below turns that into the future's failure.
            if (state == 0 || DialogUtils.isFinished(state)) {
              throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
            }

            ForegroundProcessor processor = ((ForegroundUpdater) owner).processor;
            ForegroundInfo foregroundInfo = (ForegroundInfo) third;
            WorkProcessor workProcessor = (WorkProcessor) processor;
            workProcessor.startForeground(workerId, foregroundInfo);

            Intent intent = ForegroundIntents.create((Context) this.fourth, workerId, (ForegroundInfo) third);
            ((Context) this.fourth).startService(intent);
          }
          future.set(null);
        } catch (Throwable error) {
          future = (ResultFuture) this.first;
          future.setException(error);
        }
        break;
      default:
        // Wait for a tile to be picked, then open the tile properties dialog
        long start = System.currentTimeMillis();
        TilesetPalette palette;
        do {
          try {
            Thread.sleep(5L);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }

          palette = (TilesetPalette) this.first;
          StaticTiledMapTile tile;
          // Read under the palette lock so the read cannot overlap a writer that holds the same
          // lock.
          synchronized (palette.lock) {
            tile = palette.selectedTile;
          }

          Skin skin = (Skin) this.fourth;
          Stage stage = (Stage) third;
          MapDialogs dialogs = (MapDialogs) owner;

          if (tile != null) {
            // The id is lowered by one before conversion, so tile id 5 is passed on as 4.
            int local = MapUtil.toLocalTileId(tile.getId() - 1);
            TilesetCache cache = MapState.instance.tilesets;
            String name = (String) this.second;
            ArrayMap propertyMap = (ArrayMap) cache.tileProperties.get(name);

            boolean missing;
            if (propertyMap == null) {
              missing = true;
            } else {
              missing = !propertyMap.containsKey(local);
            }

            if (missing) {
              // Adds an empty entry when the tileset has no property map or no entry for this
              // tile.
              cache.putTileProperty(name, local, null, null);
            }

            MapDialogs.showTileCustomProperties(dialogs, stage, skin);
            break;
          }
          // When loading has ended and no tile was picked, the dialog still opens, but no entry is
          // added.
          if (!AppSettings.instance.tilesetLoading) {
            MapDialogs.showTileCustomProperties(dialogs, stage, skin);
            break;
          }
        } while (System.currentTimeMillis() - start <= MapDialogs.timeoutMillis);
        // Reached after the dialog opens or the wait times out; clears the loading flag, sets the
        // palette inactive and enables selection again.
        AppSettings.instance.tilesetLoading = false;
        palette.active = false;
        palette.selectionEnabled = true;
        break;
    }
  }
}
