/*
 * Click handler shared by two menu buttons, with the constructor's parameter order choosing its
 * mode. Mode 0 closes the dialog passed in and builds the map menu: a MenuContext carrying the
 * stage, the skin and a fresh dialog, plus five localized buttons, each wired to a
 * MapDialogListener with its own action code. Mode 1 builds the tutorials dialog the same way
 * through a TutorialDialog and MenuClickListener codes. It also creates the shared tutorial audio
 * controller on first use, and only then closes the dialog passed in. Both flows size the new
 * dialog from AppSettings and add it to the stage.
 */
package app.editor4;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.menu.MenuContext;
import app.editor.MapState;
import app.editor3.MapDialogListener;
import app.core.MenuClickListener;
import app.core.SpatialAudioController;
import app.core.TutorialDialog;
import app.bytes.AppSettings;
import app.ui.DialogUtils;

public final class MenuButtonListener extends ClickListener {

    /**
     * The dialog holding the clicked button; mode 0 closes it first, mode 1 only after the
     * tutorials dialog is shown.
     */
    public final Dialog dialog;
    public final Stage stage;
    public final Skin skin;
    /**
     * 0 for the map menu, 1 for tutorials; set only by which constructor is used.
     */
    public final int mode;

    /**
     * The Dialog, Stage, Skin order selects mode 0.
     */
    public MenuButtonListener(Dialog dialog,Stage stage, Skin skin) {
        super();
        this.mode = 0;
        this.dialog = dialog;
        this.stage = stage;
        this.skin = skin;
    }

    /**
     * The Stage, Skin, Dialog order selects mode 1, so swapping the arguments switches the mode
     * without any error.
     */
    public MenuButtonListener(Stage stage, Skin skin, Dialog dialog) {
        super();
        this.mode = 1;
        this.stage = stage;
        this.skin = skin;
        this.dialog = dialog;
    }


    @Override
    public final void clicked(InputEvent event, float x, float y) {

        // Any mode other than 0 falls through to the tutorial branch.
        switch (mode) {
            case 0 : {
                DialogUtils.closeDialog(dialog);
                // menuOpen is cleared as the old dialog closes and set true again below, once the
                // new menu is wired.
                AppSettings.instance.menuOpen = false;

                final float width = AppSettings.instance.dialogWidth;
                final float height = AppSettings.instance.dialogHeight;

                // The context is filled before any listener is created, and all five
                // MapDialogListeners share this one context, so each sees the same stage, skin and
                // dialog.
                MenuContext menuContext = new MenuContext();

                final Stage stage = this.stage;
                menuContext.setStage(stage);

                final Skin skin = this.skin;

                menuContext.setSkin(skin);

                final Dialog menuDialog = new Dialog("", skin);

                menuContext.setDialog(menuDialog);

                // The dialog is placed at the stage origin with the configured dialog size; its
                // bounds are not multiplied by uiScale.
                menuDialog.setBounds(0, 0, width, height);
                menuDialog.setName("dialog");

                String mapLabel = MapState.instance.textBundle.get("map");
                String newMap = MapState.instance.textBundle.get("button_new_map");
                String resize = MapState.instance.textBundle.get("button_resize");
                String custom = MapState.instance.textBundle.get("custom_properties");
                String export = MapState.instance.textBundle.get("button_export_as");
                String back = MapState.instance.textBundle.get("button_back");

                final Label label = new Label(mapLabel, skin);

                final TextButton createButton = new TextButton(newMap, skin);
                final TextButton resizeButton = new TextButton(resize, skin);
                final TextButton customButton = new TextButton(custom, skin);
                final TextButton exportButton = new TextButton(export, skin);
                final TextButton backButton = new TextButton(back, skin);

                // The numbers are action codes for MapDialogListener and do not follow the row
                // order: custom properties is 0 but is laid out second.
                createButton.addListener(new MapDialogListener(menuContext, 1));
                resizeButton.addListener(new MapDialogListener(menuContext, 2));
                customButton.addListener(new MapDialogListener(menuContext, 0));
                exportButton.addListener(new MapDialogListener(menuContext, 3));
                backButton.addListener(new MapDialogListener(menuContext, 4));

                AppSettings.instance.menuOpen = true;

                final float uiScale = AppSettings.instance.scale;

                final Table contentTable = menuDialog.getContentTable();

                contentTable.center();
                contentTable.top();

                // Spacing and minimum widths scale with AppSettings.scale; at scale 1.5 the
                // buttons are at least 600 wide, with 15 between rows and 150 below the title.
                contentTable.add(label).spaceBottom(100 * uiScale);
                contentTable.row();
                contentTable.add(createButton).spaceBottom(10 * uiScale).minWidth(uiScale * 400f);
                contentTable.row();
                contentTable.add(customButton).spaceBottom(10 * uiScale).minWidth(uiScale * 400f);
                contentTable.row();
                contentTable.add(resizeButton).spaceBottom(10 * uiScale).minWidth(uiScale * 400f);
                contentTable.row();
                contentTable.add(exportButton).spaceBottom(10 * uiScale).minWidth(uiScale * 400f);
                contentTable.row();
                contentTable.add(backButton).minWidth(uiScale * 400f);
                stage.addActor(menuDialog);

                break;
            }
            default : {
                TutorialDialog tutorialDialog = new TutorialDialog();

                final Stage stage = this.stage;
                tutorialDialog.setStage(stage);

                final Skin skin = this.skin;

                tutorialDialog.setSkin(skin);

                // The audio controller is created only once and stored on MapState, so later
                // tutorial openings reuse the stage and skin it was first given.
                if (MapState.instance.tutorial == null) {
                    SpatialAudioController audioController = new SpatialAudioController();
                    audioController.setExecutor(stage);
                    audioController.setTarget(skin);
                    MapState.instance.tutorial = audioController;
                }

                // Each button is stored in the TutorialDialog and read back through its getter, so
                // the listeners below are attached to the very instances the TutorialDialog holds.
                tutorialDialog.setNewMapButton(new TextButton(MapState.instance.textBundle.get("button_tutorial_create_new_map"),skin));
                tutorialDialog.setAddTilesetButton(new TextButton(MapState.instance.textBundle.get("button_tutorial_add_tileset"),skin));
                tutorialDialog.setAddLayerButton(new TextButton(MapState.instance.textBundle.get("button_tutorial_add_layer"),skin));
                tutorialDialog.setEditTileLayerButton(new TextButton(MapState.instance.textBundle.get("button_tutorial_edit_tile_layer"),skin));
                tutorialDialog.setEditObjectLayerButton(new TextButton(MapState.instance.textBundle.get("button_tutorial_edit_object_layer"),skin));
                tutorialDialog.setCopyPasteButton(new TextButton(MapState.instance.textBundle.get("button_tutorial_copy_paste_tiles"),skin));
                tutorialDialog.setCancelButton(new TextButton(MapState.instance.textBundle.get("button_cancel"),skin));

                TextButton newMapButton = tutorialDialog.getNewMapButton();
                TextButton addTilesetButton = tutorialDialog.getAddTilesetButton();
                TextButton addLayerButton = tutorialDialog.getAddLayerButton();
                TextButton editTileLayerButton = tutorialDialog.getEditTileLayerButton();
                TextButton editObjectLayerButton = tutorialDialog.getEditObjectLayerButton();
                TextButton copyPasteButton = tutorialDialog.getCopyPasteButton();
                TextButton cancelButton = tutorialDialog.getCancelButton();

                // Codes passed to MenuClickListener: 0 is cancel, and the tutorial topics use 1 to
                // 6, not in row order (add tileset is 3, add layer is 2).
                newMapButton.addListener(new MenuClickListener(tutorialDialog, 1));
                addTilesetButton.addListener(new MenuClickListener(tutorialDialog, 3));
                addLayerButton.addListener(new MenuClickListener(tutorialDialog, 2));
                editTileLayerButton.addListener(new MenuClickListener(tutorialDialog, 4));
                editObjectLayerButton.addListener(new MenuClickListener(tutorialDialog, 5));
                copyPasteButton.addListener(new MenuClickListener(tutorialDialog, 6));
                cancelButton.addListener(new MenuClickListener(tutorialDialog, 0));

                tutorialDialog.setTable(new Table());
                Table table = tutorialDialog.getTable();

                // The button table sits inside a ScrollPane, so the rows can scroll when they are
                // taller than the space given to the pane.
                tutorialDialog.setScrollPane(new ScrollPane(table));
                ScrollPane scrollPane = tutorialDialog.getScrollPane();

                // This layout uses the static TutorialDialog.scale, not the AppSettings.scale used
                // by the map menu; at scale 2 the buttons are at least 760 wide.
                final float scale = TutorialDialog.scale;

                table.add(newMapButton).minWidth(380f * scale).spaceBottom(5f * scale);
                table.row();
                table.add(addTilesetButton).minWidth(380f * scale).spaceBottom(5f * scale);
                table.row();
                table.add(addLayerButton).minWidth(380f * scale).spaceBottom(5f * scale);
                table.row();
                table.add(editTileLayerButton).minWidth(380f * scale).spaceBottom(5f * scale);
                table.row();
                table.add(editObjectLayerButton).minWidth(380f * scale).spaceBottom(5f * scale);
                table.row();
                // The copy-paste row gets a gap of 15 scaled units instead of 5, which sets the
                // cancel button apart from the topics.
                table.add(copyPasteButton).minWidth(380f * scale).spaceBottom(15f * scale);
                table.row();
                table.add(cancelButton).minWidth(380f * scale);

                Dialog dialog = new Dialog("", skin);

                tutorialDialog.setDialog(dialog);
                dialog.setName("dialog");

                AppSettings appSettings = AppSettings.instance;
                dialog.setBounds(0f, 0f, appSettings.dialogWidth, appSettings.dialogHeight);

                Table contentTable = dialog.getContentTable();

                Label label = new Label(MapState.instance.textBundle.get("title_tutorials"), skin);

                contentTable.add(label).spaceBottom(10f * scale);
                contentTable.row();
                contentTable.add(scrollPane);

                // The dialog is added hidden and then shown by the check below, so it is visible
                // when the click returns.
                stage.addActor(dialog);
                dialog.setVisible(false);

                if (!dialog.isVisible()) {
                    dialog.setVisible(true);
                }

                final Dialog menuDialog = this.dialog;
                // The originating dialog closes only after the tutorials dialog is on the stage.
                DialogUtils.closeDialog(menuDialog);
                appSettings.helpDialogActive = true;
                // Turning helpMode off here means BackgroundImageListener no longer redirects to a
                // tutorial video.
                appSettings.helpMode = false;

                break;
            }
        }
    }
}
