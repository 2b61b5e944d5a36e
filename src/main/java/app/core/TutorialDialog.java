/*
 * Holds the widgets of the tutorial menu: its dialog, buttons, table, scroll pane, stage and skin.
 * Outside code fills these through the setters. MenuClickListener reads stage and skin from here
 * and calls hideDialog to close the menu. scale is copied once from AppSettings.
 */
package app.core;

import app.bytes.AppSettings;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public final class TutorialDialog {
    public TextButton addLayerButton;
    public TextButton editTileLayerButton;
    public TextButton editObjectLayerButton;
    public Dialog dialog;
    public TextButton cancelButton;
    public TextButton newMapButton;
    public TextButton addTilesetButton;
    public TextButton copyPasteButton;
    public ScrollPane scrollPane;
    /**
     * Static final, so it is read when the class is initialised, and later changes to
     * AppSettings.instance.scale are not seen here.
     */
    public static final float scale = AppSettings.instance.scale;
    public Skin skin;
    public Table table;
    /**
     * Must be set before a menu click, since MenuClickListener builds each tutorial step on this
     * stage with this skin.
     */
    public Stage stage;

    public void setCancelButton(TextButton cancelButton) {
        this.cancelButton = cancelButton;
    }

    public TextButton getCancelButton() {
        return cancelButton;
    }

    public void setNewMapButton(TextButton newMapButton) {
        this.newMapButton = newMapButton;
    }

    public TextButton getNewMapButton() {
        return newMapButton;
    }

    public void setAddTilesetButton(TextButton addTilesetButton) {
        this.addTilesetButton = addTilesetButton;
    }

    public TextButton getAddTilesetButton() {
        return addTilesetButton;
    }

    public void setAddLayerButton(TextButton addLayerButton) {
        this.addLayerButton = addLayerButton;
    }

    public TextButton getAddLayerButton() {
        return addLayerButton;
    }

    public void setEditTileLayerButton(TextButton editTileLayerButton) {
        this.editTileLayerButton = editTileLayerButton;
    }

    public TextButton getEditTileLayerButton() {
        return editTileLayerButton;
    }

    public void setEditObjectLayerButton(TextButton editObjectLayerButton) {
        this.editObjectLayerButton = editObjectLayerButton;
    }

    public TextButton getEditObjectLayerButton() {
        return editObjectLayerButton;
    }

    public void setCopyPasteButton(TextButton copyPasteButton) {
        this.copyPasteButton = copyPasteButton;
    }

    public TextButton getCopyPasteButton() {
        return copyPasteButton;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public Table getTable() {
        return table;
    }

    public void setScrollPane(ScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }

    public ScrollPane getScrollPane() {
        return scrollPane;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * dialog must be set beforehand. When the dialog is not visible, nothing happens and the help
     * flag is left as it is, so a repeated call does no further work.
     */
    public static void hideDialog(TutorialDialog tutorial) {
        if (tutorial.dialog.isVisible()) {
            tutorial.dialog.hide();
            // clear empties the dialog's contents and remove then detaches it from its stage, so
            // the same dialog is not reused with old widgets.
            tutorial.dialog.clear();
            tutorial.dialog.remove();
            // Reset only in the visible branch, after the dialog is gone.
            AppSettings.instance.helpDialogActive = false;
        }
    }
}
