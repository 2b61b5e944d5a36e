/*
 * Reads a picked content uri and, going by its extension, loads it as the edited map (.tmx) or
 * imports it as a tileset (any other extension). A successful load rebuilds the map, and a
 * successful import reloads the tileset palette. A failed map load, or an IO or libGDX error,
 * shows an error dialog with the document's display name.
 */
package loader;

import android.net.Uri;

import app.bytes.AppSettings;
import app.bytes.DocumentUtils;
import app.editor.MapState;
import app.export.TsxImporter;
import app.input.TilesetPalette;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;
import com.cysato.app.android.MainActivity;

import java.io.IOException;
import java.io.InputStream;

/** Opens the picked document on the GL thread: a .tmx becomes the edited map, a .tsx is imported as a tileset. */
public final class FileOpenRunnable implements Runnable {
    public final MainActivity activity;
    public final Uri uri;
    public final String extension;

    public FileOpenRunnable(MainActivity activity, Uri uri, String extension, int kind) {
        this.activity = activity;
        this.uri = uri;
        this.extension = extension;
    }

    @Override
    public void run() {
        MapState state = MapState.instance;
        InputStream input = null;
        try {
            input = activity.getContentResolver().openInputStream(uri);
            // A null stream skips all loading and shows no message, but the finally block still
            // runs.
            if (input != null) {
                if (extension.equals(".tmx")) {
                    if (state.mapLoader.load(input)) {
                        AppSettings.instance.stateRestored = true;
                        state.host.rebuildMap();
                    } else {
                        activity.showDialog("TMEditor cannot load the project.", DocumentUtils.displayName(uri.toString()));
                    }
                } else if (TsxImporter.INSTANCE.importTileset(input, uri.toString(), true) != null) {
                    TilesetPalette palette = state.palette;
                    palette.attachMap(state.tilesets);
                    palette.reload();
                }
            }
        } catch (IOException | GdxRuntimeException e) {
            e.printStackTrace();
            activity.showDialog(extension.equals(".tmx") ? "TMEditor cannot load the project." : state.textBundle.get("error_import_tsx_file"),
                    DocumentUtils.displayName(uri.toString()));
        } finally {
            // openingProject is reset on every path, errors included, and closeQuietly is called
            // even when no stream was opened.
            AppSettings.instance.openingProject = false;
            StreamUtils.closeQuietly(input);
        }
    }
}
