/*
 * Handles the background-image menu button. In help mode it opens a tutorial video, and without a
 * loaded map it shows a localized prompt. Otherwise it clears the activity's picked image, starts
 * a background thread, and replaces the menu dialog with the background-image dialog built by
 * MapDialogs.
 */
package app.editor4;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.google.android.gms.internal.ads.mw;
import com.cysato.app.android.MainActivity;
import app.editor.MapState;
import app.editor.ResolverProvider;
import app.bytes.AppSettings;

public final class BackgroundImageListener extends ClickListener {
    public final MapDialogs owner;
    public final Dialog dialog;
    public final Skin skin;
    public final Stage stage;
    /**
     * Position and size for the background-image dialog; these are not the click coordinates that
     * clicked receives.
     */
    public final float x;
    public final float y;
    public final float width;
    public final float height;

    public BackgroundImageListener(MapDialogs owner, Stage stage,
                             float x, float y,
                             float width, float height,
                             Skin skin, Dialog dialog) {
        super();
        this.owner = owner;
        this.stage = stage;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.skin = skin;
        this.dialog = dialog;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {

        AppSettings settings = AppSettings.instance;

        if (!settings.helpMode) {
            if (settings.mapLoaded) {
                MainActivity activity = (MainActivity) MapState.instance.host.activity;
                // Clearing comes before the thread starts, so any earlier picked image is gone by
                // the time that thread runs.
                activity.clearPickedImage();
                new Thread(new mw(this,activity,23,false)).start();
                final Dialog menuDialog = this.dialog;
                menuDialog.setVisible(false);
                // The menu dialog is hidden, emptied and detached from the stage before its
                // replacement is added.
                menuDialog.clear();
                menuDialog.remove();
                Dialog backgroundDialog = MapDialogs.showBackgroundImageDialog(owner, null, this.x, this.y,this.width,this.height,this.skin);
                final Stage stage = this.stage;
                stage.addActor(backgroundDialog);
                // menuOpen is reset on both map branches but left untouched in help mode.
                settings.menuOpen = false;

            } else {
                MapState state = MapState.instance;
                ResolverProvider activity = state.host.activity;
                String label = state.textBundle.get("create_new_map");
                ((MainActivity) activity).showStatus(label,false,true);
                AppSettings.instance.menuOpen = false;
            }

        } else {
            ((MainActivity) MapState.instance.host.activity).openTutorialVideo(35);
        }
    }
}
