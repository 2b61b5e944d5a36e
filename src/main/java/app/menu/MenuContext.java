package app.menu;

import app.bytes.AppSettings;
import app.ui.DialogUtils;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/** The open Map menu (stage, skin and its dialog), handed to the menu's buttons. */
public final class MenuContext {

    public Stage stage;
    public Skin skin;
    public Dialog dialog;

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /** Closes the Map menu before one of its entries opens its own dialog. */
    public static void prepareMenu(MenuContext context) {
        DialogUtils.closeDialog(context.dialog);
        AppSettings.instance.menuOpen = false;
    }
}
