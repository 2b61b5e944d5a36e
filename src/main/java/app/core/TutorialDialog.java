package app.core;

import app.bytes.AppSettings;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public final class TutorialDialog {
    public TextButton alternativePrimaryButton;
    public TextButton alternativeSecondaryButton;
    public TextButton alternativeTertiaryButton;
    public Dialog dialog;
    public TextButton primaryButton;
    public TextButton secondaryButton;
    public TextButton tertiaryButton;
    public TextButton closeButton;
    public ScrollPane scrollPane;
    public static final float dialogPadding = AppSettings.instance.dialogPadding;
    public Skin skin;
    public Table table;
    public Stage stage;

    public static void hideDialog(TutorialDialog tutorial) {
        if (tutorial.dialog.isVisible()) {
            tutorial.dialog.hide();
            tutorial.dialog.clear();
            tutorial.dialog.remove();
        }
    }
}
