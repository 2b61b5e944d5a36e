/*
 * Applies the tileset chosen in a list when clicked. In help mode it only opens a tutorial video
 * and returns. Otherwise, if at least one tileset exists, it tears down the owning dialog and
 * resets the list's font colours to white. It then refreshes the editor, clears its tiles, opens
 * the tile-selection dialog for the selected name and marks settings as closed. With no tilesets
 * it shows a localized status message instead.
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

public final class ApplyNewTilesetClickListener extends ClickListener {
    public final MapDialogs editor;
    public final Dialog dialog;
    public final List.ListStyle listStyle;
    public final List list;
    public final Stage stage;
    public final Skin skin;

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        final AppSettings settings = AppSettings.instance;
        if (settings.helpMode) {
            ((MainActivity) MapState.instance.host.activity).openTutorialVideo(33);
            return;
        }

        // With a count of zero there is nothing to pick from, so the dialog stays open and only
        // the status message appears.
        if (MapState.instance.tilesets.getTilesetCount() >= 1) {
            Dialog d = dialog;
            // The dialog is hidden, emptied and detached from the stage before the next dialog is
            // opened.
            d.hide();
            d.clear();
            d.remove();
            List.ListStyle liStyle = listStyle;
            liStyle.fontColorSelected.set(Color.WHITE);
            liStyle.fontColorUnselected.set(Color.WHITE);

            final MapDialogs instance = editor;
            MapDialogs.refreshEditor(instance);
            MapDialogs.clearTiles(instance);
            // List.getSelected returns null when nothing is selected, and that null is passed on
            // unchanged.
            String name = (String) list.getSelected();
            MapDialogs.showTileSelectDialogWithList(instance, name, null, stage, skin);
            settings.settingsOpen = false;
        }
        else {
            ((MainActivity) MapState.instance.host.activity).showStatus(MapState.instance.textBundle.get("please_add_tileset"), true, true);
        }
    }
    public ApplyNewTilesetClickListener(MapDialogs editor, Stage stage, Dialog dialog, List.ListStyle listStyle, List list, Skin skin) {
        this.editor = editor;
        this.dialog = dialog;
        this.listStyle = listStyle;
        this.list = list;
        this.stage = stage;
        this.skin = skin;
    }
}
