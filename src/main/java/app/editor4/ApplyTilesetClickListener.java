/*
 * Applies the tileset selected in a list when clicked, opening the tile selection through
 * showTileSelectDialog. Help mode only opens a tutorial video. Without any tileset a localized
 * status message appears and nothing else happens. Otherwise the dialog is hidden, cleared and
 * removed, and the settings flags are updated. The list colours are reset to white, and the editor
 * is refreshed and cleared before the tile-selection dialog opens for the selected name.
 */
package app.editor4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cysato.app.android.MainActivity;
import app.bytes.AppSettings;
import app.editor.MapState;
import app.editor.TilesetCache;

public final class ApplyTilesetClickListener extends ClickListener {
    public final List.ListStyle listStyle;

    public final MapDialogs editor;

    public final Dialog dialog;

    public final List list;

    public final Stage stage;

    public final Skin skin;

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        AppSettings settings = AppSettings.instance;
        if (settings.helpMode) {
            ((MainActivity) MapState.instance.host.activity).openTutorialVideo(32);
            return;
        }

        TilesetCache tilesets = MapState.instance.tilesets;
        // Guard clause: with no tilesets the dialog is left in place and no flag changes.
        if (tilesets.getTilesetCount() < 1) {
            ((MainActivity) MapState.instance.host.activity).showStatus(MapState.instance.textBundle.get("please_add_tileset"), true, true);
            return;
        }
        Dialog d = dialog;
        d.hide();
        d.clear();
        d.remove();
        settings.settingsOpen = false;
        // tilesetLoading is set before the refresh and dialog calls below, so it is already true
        // while they run.
        settings.tilesetLoading = true;
        listStyle.fontColorSelected.set(Color.WHITE);
        listStyle.fontColorUnselected.set(Color.WHITE);
        MapDialogs ed = editor;
        MapDialogs.refreshEditor(ed);
        MapDialogs.clearTiles(ed);
        String tliName = (String) list.getSelected();
        MapDialogs.showTileSelectDialog(ed, tliName, stage, skin);
    }
    public ApplyTilesetClickListener(MapDialogs editor, Stage stage, Dialog dialog, List.ListStyle listStyle, List list, Skin skin) {
        this.editor = editor;
        this.dialog = dialog;
        this.listStyle = listStyle;
        this.list = list;
        this.stage = stage;
        this.skin = skin;
    }
}
