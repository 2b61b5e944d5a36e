/*
 * Turns libGDX tap and pinch gestures into zoom steps for either the map editor or the tileset
 * palette, chosen by settings.showTileset. A tap clears each controller's lastZoomDistance. The
 * next pinch then seeds it from its first distance and compares every later distance with the
 * previous one. Each pinch event moves zoom by one fixed step in the sensed direction, however far
 * the fingers moved. Both methods return false, so the gestures are never consumed.
 */
package app.editor2;

import app.bytes.AppSettings;
import app.editor.MapState;
import app.input.MapEditor;
import app.input.MapTouchHandler;
import app.input.TilesetPalette;
import app.input.TouchController;

import com.badlogic.gdx.input.GestureDetector;

public final class MapGestureListener extends GestureDetector.GestureAdapter {
    @Override
    public final boolean tap(float x, float y, int count, int button) {
        AppSettings settings = AppSettings.instance;
        if (!settings.mapLoaded) {
            return false;
        }

        MapState state = MapState.instance;
        MapEditor mapEditor = state.editor;
        if (mapEditor != null) {
            TouchController controller = mapEditor.inputHandler;
            // Zero stands for "no previous distance", so the next zoom() call seeds
            // lastZoomDistance instead of comparing against a stale pinch.
            controller.lastZoomDistance = 0.0f;
        }

        TilesetPalette palette = state.palette;
        if (palette != null && settings.showTileset) {
            MapTouchHandler paletteController = palette.controller;
            paletteController.lastZoomDistance = 0.0f;
        }

        return false;
    }

    @Override
    public final boolean zoom(float initialDistance, float distance) {
        AppSettings settings = AppSettings.instance;
        if (!settings.mapLoaded) {
            return false;
        }

        MapState state = MapState.instance;
        MapEditor mapEditor = state.editor;
        if (mapEditor != null && !settings.showTileset) {
            TouchController controller = mapEditor.inputHandler;
            controller.panning = true;
            controller.dragged = false;
            // On the first event after a reset, last equals distance, so neither branch below runs
            // and zoom stays unchanged.
            if (controller.lastZoomDistance == 0.0f) {
                controller.lastZoomDistance = distance;
            }

            float last = controller.lastZoomDistance;
            MapEditor editor = controller.editor;
            // Fingers moving closer raise editor.zoom by 0.0025 and spreading lowers it by the
            // same step. The bound is checked before stepping, so 11.999 becomes 12.0015 and the
            // value stays below 12.0025. The renderers are told 2 when the value rose and 3 when
            // it fell.
            if (distance < last) {
                float scale = editor.zoom;
                if (scale < 12.0f) {
                    editor.zoom = scale + 0.0025f;
                    editor.notifyRenderers(2, false);
                }
            } else if (distance > last) {
                float scale = editor.zoom;
                if (scale > 0.05f) {
                    editor.zoom = scale - 0.0025f;
                    editor.notifyRenderers(3, false);
                }
            }

            // Stored after every event so the next comparison is against this distance, not the
            // pinch's start.
            controller.lastZoomDistance = distance;
        }

        TilesetPalette palette = state.palette;
        if (palette != null && settings.showTileset) {
            MapTouchHandler paletteController = palette.controller;
            // The palette takes the pinch only when the tileset is shown, so at most one of the
            // two blocks runs per event.
            paletteController.skipNextTouch = true;
            paletteController.dragged = false;
            paletteController.zooming = true;
            if (paletteController.lastZoomDistance == 0.0f) {
                paletteController.lastZoomDistance = distance;
            }

            float last = paletteController.lastZoomDistance;
            TilesetPalette zoomedPalette = paletteController.palette;
            if (distance < last) {
                float zoom = zoomedPalette.zoom;
                // The palette steps by 0.001 between 0.05 and 8; at a bound the step becomes 0.0,
                // so zoom is written back unchanged.
                zoomedPalette.zoom = zoom + (zoom < 8.0f ? 0.001f : 0.0f);
            } else if (distance > last) {
                float zoom = zoomedPalette.zoom;
                zoomedPalette.zoom = zoom - (zoom > 0.05f ? 0.001f : 0.0f);
            }

            paletteController.lastZoomDistance = distance;
        }

        return false;
    }
}
