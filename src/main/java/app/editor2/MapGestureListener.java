package app.editor2;

import app.bytes.AppSettings;
import app.editor.MapState;
import app.input.PaletteTouchHandler;
import app.input.TileLayer;
import app.input.TilesetPalette;
import app.input.TouchController;

import com.badlogic.gdx.input.GestureDetector;

public final class MapGestureListener extends GestureDetector.GestureAdapter {
    @Override
    public final boolean tap(float x, float y, int count, int button) {
        AppSettings settings = AppSettings.instance;
        if (!settings.editorMode) {
            return false;
        }

        MapState state = MapState.instance;
        TileLayer tileLayer = state.tileLayer;
        if (tileLayer != null) {
            TouchController controller = tileLayer.controller;
            controller.lastZoomDistance = 0.0f;
        }

        TilesetPalette palette = state.tilesetPalette;
        if (palette != null && settings.showTileset) {
            PaletteTouchHandler paletteController = palette.controller;
            paletteController.lastZoomDistance = 0.0f;
        }

        return false;
    }

    @Override
    public final boolean zoom(float initialDistance, float distance) {
        AppSettings settings = AppSettings.instance;
        if (!settings.editorMode) {
            return false;
        }

        MapState state = MapState.instance;
        TileLayer tileLayer = state.tileLayer;
        if (tileLayer != null && !settings.showTileset) {
            TouchController controller = tileLayer.controller;
            controller.zooming = true;
            controller.dragging = false;
            if (controller.lastZoomDistance == 0.0f) {
                controller.lastZoomDistance = distance;
            }

            float last = controller.lastZoomDistance;
            TileLayer editor = controller.editor;
            if (distance < last) {
                float scale = editor.worldScale;
                if (scale < 12.0f) {
                    editor.worldScale = scale + 0.0025f;
                    editor.notifyRenderers(2, false);
                }
            } else if (distance > last) {
                float scale = editor.worldScale;
                if (scale > 0.05f) {
                    editor.worldScale = scale - 0.0025f;
                    editor.notifyRenderers(3, false);
                }
            }

            controller.lastZoomDistance = distance;
        }

        TilesetPalette palette = state.tilesetPalette;
        if (palette != null && settings.showTileset) {
            PaletteTouchHandler paletteController = palette.controller;
            paletteController.pauseInput = true;
            paletteController.dragging = false;
            paletteController.zooming = true;
            if (paletteController.lastZoomDistance == 0.0f) {
                paletteController.lastZoomDistance = distance;
            }

            float last = paletteController.lastZoomDistance;
            TilesetPalette palette2 = paletteController.palette;
            if (distance < last) {
                float zoom = palette2.scale;
                palette2.scale = zoom + (zoom < 8.0f ? 0.001f : 0.0f);
            } else if (distance > last) {
                float zoom = palette2.scale;
                palette2.scale = zoom - (zoom > 0.05f ? 0.001f : 0.0f);
            }

            paletteController.lastZoomDistance = distance;
        }

        return false;
    }
}
