/*
 * Closes many different editor dialogs with one scene2d click listener, choosing what to do from
 * the integer action code fixed at construction. Each click tears the dialog down and clears the
 * matching open flag in the shared AppSettings singleton, so other code sees the dialog as gone.
 * Some codes also end the tutorial, resume the stamp tool, hide the onscreen keyboard or call the
 * host MainActivity reached through MapState. Action 8 does the most work: it decodes the host's
 * image bytes into a texture and installs it as the map editor's background before closing.
 */
package app.editor4;

import app.bytes.AppSettings;
import app.core.TutorialStep;
import app.editor.MapState;
import app.editor2.MapEditorScreen;
import app.input.MapEditor;
import app.ui.DialogUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.cysato.app.android.MainActivity;

public final class DialogActionListener extends ClickListener {

    public final Dialog dialog;
    /**
     * Values 0 to 15 select a case; any other value, negatives included, falls to the default
     * branch, which clears toolsDialogOpen.
     */
    public final int action;

    public DialogActionListener(Dialog dialog, int action) {
        this.action=action;
        this.dialog = dialog;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        AppSettings appSet = AppSettings.instance;
        switch(action) {
            // hide queues the dialog's hide action, clear then drops its actions and children, and
            // remove detaches it from the stage at once. Codes 0 and 3 clear no flag.
            case 0:
                dialog.hide();
                dialog.clear();
                dialog.remove();
                break;

            case 1:
                // The tutorial ends only when the current TutorialStep reports it is finished.
                // Otherwise the dialog still closes, but the tutorial keeps running and its handle
                // is kept.
                if(appSet.tutorialStarted) {
                    MapState state = MapState.instance;
                    TutorialStep step = (TutorialStep) state.tutorial.handle;
                    if(step !=null && step.getFinished()) {
                        step.finish();
                        // Dropping the handle, disabling the tutorial and clearing tutorialStarted
                        // together keeps the three in agreement, so a later click does not finish
                        // the same step twice.
                        state.tutorial.handle = null;
                        state.tutorial.enabled = false;
                        appSet.tutorialStarted = false;
                    }
                }
                dialog.hide();
                dialog.clear();
                dialog.remove();
                appSet.dialogOpen = false;
                break;

            case 2:
                // closeDialog replaces the three-call teardown here. Afterwards
                // suspendStampTool(false) is called, and action 13 repeats the same steps for the
                // mirror dialog.
                DialogUtils.closeDialog(dialog);
                appSet.randomMapDialogOpen = false;
                MapEditorScreen.suspendStampTool(false);
                break;

            case 3:
                dialog.hide();
                dialog.clear();
                dialog.remove();
                break;

            case 4:
                dialog.hide();
                dialog.clear();
                dialog.remove();
                appSet.objectDialogOpen = false;
                break;

            case 5:
                dialog.hide();
                dialog.clear();
                dialog.remove();
                appSet.typeDialogOpen = false;
                break;

            case 6:
                MapState st2 = MapState.instance;
                MainActivity myAct1 = (MainActivity) st2.host.activity;
                synchronized (myAct1.prefsLock) {
                    myAct1.getBooleanPref("unlimited");
                }
                dialog.hide();
                dialog.clear();
                dialog.remove();
                appSet.menuOpen = false;
                break;

            case 7:
                dialog.hide();
                dialog.clear();
                dialog.remove();
                appSet.menuOpen = false;
                break;

            case 8:
                st2 = MapState.instance;
                MainActivity host = (MainActivity)st2.host.activity;
                byte[] bytes = host.imageBytes;
                // With no bytes or an empty array nothing is loaded, but the dialog still closes
                // and backgroundOpen is still cleared below.
                if (bytes != null && bytes.length > 0) {
                    try {
                        // Pixmap decodes the encoded image bytes. A corrupt or unsupported image
                        // throws GdxRuntimeException, whose message is shown as a status, and the
                        // current background stays as it was.
                        final Pixmap pm = new Pixmap(bytes, 0, bytes.length);
                        Texture texture = new Texture(pm);
                        MapEditor inputEditor = st2.editor;
                        // The editor lock is held across the whole swap, so code taking the same
                        // lock never sees a disposed texture still set, or a new texture without
                        // its region.
                        synchronized (inputEditor.getLock()) {
                            if (inputEditor.getBackgroundImage() != null) {
                                // The old background is hidden before its texture is disposed. It
                                // is then replaced by the new texture and a region covering all of
                                // it, and only then shown again.
                                inputEditor.setBackgroundShown(false);
                                inputEditor.getBackgroundImage().dispose();
                            }
                            inputEditor.setBackgroundImage(texture);
                            inputEditor.setRegionTexture(new TextureRegion(texture));
                            inputEditor.setBackgroundShown(true);
                        }
                        // The texture has been built from the pixmap, so the pixmap is no longer
                        // needed.
                        pm.dispose();
                    } catch (GdxRuntimeException e) {
                        String message = e.getMessage();
                        host.showStatus(message, false, true);
                    }
                }
                appSet.backgroundOpen = false;
                Gdx.input.setOnscreenKeyboardVisible(false);
                // The background dialog codes 8, 9 and 10 use setVisible(false) plus remove
                // instead of hide, clear and remove.
                dialog.setVisible(false);
                dialog.remove();
                break;

            case 9:
                Gdx.input.setOnscreenKeyboardVisible(false);
                dialog.setVisible(false);
                dialog.remove();
                appSet.backgroundOpen = false;
                ((MainActivity) MapState.instance.host.activity).pickState = 3;
                break;

            case 10:
                dialog.setVisible(false);
                dialog.remove();
                appSet.backgroundOpen = false;
                st2 = MapState.instance;
                host = (MainActivity)st2.host.activity;
                // The dialog is removed before the host opens its image picker with argument 1.
                host.openImagePicker(1);
                break;

            case 11:
                dialog.setVisible(false);
                dialog.remove();
                appSet.exitDialogOpen = false;
                break;

            case 12:
                dialog.hide();
                dialog.clear();
                dialog.remove();
                // Closing help clears both flags. TilePairDialogOpener, for one, opens a tutorial
                // video instead of acting while helpMode is set.
                appSet.helpDialogActive = false;
                appSet.helpMode = false;
                break;

            case 13:
                DialogUtils.closeDialog(dialog);
                appSet.mirrorDialogOpen = false;
                MapEditorScreen.suspendStampTool(false);
                break;

            case 14:
                Gdx.input.setOnscreenKeyboardVisible(false);
                dialog.setVisible(false);
                dialog.remove();
                appSet.textOpen = false;
                break;

            case 15:
                dialog.hide();
                dialog.clear();
                dialog.remove();
                appSet.menuOpen = false;
                break;

            default:
                dialog.hide();
                dialog.clear();
                dialog.remove();
                // The default branch closes the dialog like codes 0 and 3 but also clears
                // toolsDialogOpen.
                appSet.toolsDialogOpen = false;
                break;
        }

    }
}
