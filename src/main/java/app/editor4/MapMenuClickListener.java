/*
 * One listener class drives four menu actions, chosen by the action code fixed at construction.
 * Each branch that builds a dialog first closes the dialog this listener was given and flips the
 * matching AppSettings open flags. It then creates a Dialog named "dialog" at the origin, sized to
 * dialogWidth by dialogHeight, and adds it to the stage. The tools branch wires its entries to new
 * instances of this class with actions 2 and 3, which chains the tools menu into the mirror and
 * random-map dialogs. Every other branch opens a tutorial video instead when help mode is on. All
 * text comes from MapState's text bundle.
 */
package app.editor4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;
import com.cysato.app.android.MainActivity;
import app.bytes.AppSettings;
import app.editor.MapState;
import app.editor2.MapEditorScreen;
import app.ui.DialogUtils;

public final class MapMenuClickListener extends ClickListener {
    public final int action;
    public final MapDialogs editor;
    public final Dialog dialog;
    public final Stage stage;
    public final Skin skin;

    // action 0: tools menu, 1: tileset properties, 2: mirror map, any other: random map
    @Override
    public void clicked(InputEvent e, float a, float b) {
        switch(action) {
            case 0: {
                AppSettings settings = AppSettings.instance;
                boolean mapLoaded = settings.mapLoaded;
                MapState state = MapState.instance;
                // This branch does not check help mode; it depends only on whether a map is
                // loaded, and without one it leaves the current dialog open and shows the
                // "create_new_map" text.
                if (mapLoaded) {
                    DialogUtils.closeDialog(dialog);
                    // menuOpen is cleared and toolsDialogOpen set, so the flags record the tools
                    // dialog as the open one.
                    settings.menuOpen = false;
                    settings.toolsDialogOpen = true;
                    Dialog tools = new Dialog("", skin);
                    tools.setName("dialog");
                    tools.setSize(settings.dialogWidth, settings.dialogHeight);
                    tools.setPosition(0.0f, 0.0f);
                    TextButton mirror = new TextButton(state.textBundle.get("mirror_map"), skin);
                    // The child listeners get the tools dialog, not this listener's dialog, so
                    // choosing mirror or random closes the tools menu before its own dialog opens.
                    mirror.addListener(new MapMenuClickListener(editor, tools, stage, skin, 2));
                    TextButton random = new TextButton(state.textBundle.get("random_map"), skin);
                    random.addListener(new MapMenuClickListener(editor, tools, stage, skin, 3));
                    TextButton back = new TextButton(state.textBundle.get("back"), skin);
                    back.addListener(new DialogActionListener(tools, 16));
                    Label title = new Label(state.textBundle.get("tools"), skin);
                    Table content = tools.getContentTable();
                    // Worked example: with uiScale 1.5, the padding and gaps between buttons are
                    // 15, the gap under the title is 150, and every button is at least 600 wide.
                    float scale = MapDialogs.uiScale;
                    float spacing = 10.0f * scale;
                    content.center().top().pad(spacing);
                    content.add(title).spaceBottom(100.0f * scale);
                    content.row();
                    float buttonWidth = scale * 400.0f;
                    content.add(mirror).spaceBottom(spacing).minWidth(buttonWidth);
                    content.row();
                    content.add(random).spaceBottom(spacing).minWidth(buttonWidth);
                    content.row();
                    content.add(back).spaceBottom(spacing).minWidth(buttonWidth);
                    stage.addActor(tools);
                } else {
                    MainActivity game = (MainActivity) state.host.activity;
                    String s = state.textBundle.get("create_new_map");
                    game.showStatus(s, false, true);
                }
                break;
            }
            case 1: {
                AppSettings settings = AppSettings.instance;
                boolean helpMode = settings.helpMode;
                MapState state = MapState.instance;
                if (!helpMode) {
                    // The properties dialog is built only when the tileset region map has at least
                    // one entry; otherwise the "please_add_tileset" text is shown and the current
                    // dialog stays open.
                    ArrayMap entries = state.tilesets.regions;
                    // shrink only trims the backing arrays to the current size, so the size
                    // checked below is unchanged.
                    entries.shrink();
                    if (entries.size > 0) {
                        DialogUtils.closeDialog(dialog);
                        settings.tilesetDialogOpen = false;
                        settings.tilesetPropertiesOpen = true;
                        Dialog properties = new Dialog("", skin);
                        properties.setName("dialog");
                        properties.setSize(settings.dialogWidth, settings.dialogHeight);
                        properties.setPosition(0, 0);
                        Table details = new Table();
                        String[] names = state.tilesets.getNames();
                        List<String> list = new List<>(skin);
                        list.setItems(names);
                        list.setSelected(state.palette.selectedTileset);
                        List.ListStyle listStyle = list.getStyle();
                        // List(skin) takes the skin's shared ListStyle, so this white and green
                        // scheme applies to every list using that style until a listener writes
                        // white back, as the tileset listeners do.
                        listStyle.fontColorUnselected.set(Color.WHITE);
                        listStyle.fontColorSelected.set(Color.GREEN);
                        TextButton apply = new TextButton(state.textBundle.get("button_apply"), skin);
                        apply.addListener(new RenameConfirmListener(editor, properties, listStyle, details, list));
                        TextButton cancel = new TextButton(state.textBundle.get("button_cancel"), skin);
                        cancel.addListener(new ListDialogCloseClick(properties, listStyle));
                        list.addListener(new MenuActionClickListener(editor, details, list, skin, 4));
                        Table listTable = new Table();
                        listTable.padRight(settings.scale * 25.0f);
                        listTable.add(list).left();
                        // A RuntimeException while filling the details is only printed, and the
                        // dialog is still shown with whatever the details table holds by then.
                        try {
                            editor.fillTilesetDetails(details, list, skin);
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                        }
                        ScrollPane listPane = new ScrollPane(listTable, skin);
                        // Both panes may scroll on both axes, so content larger than its cell
                        // scrolls inside the pane.
                        listPane.setScrollingDisabled(false, false);
                        ScrollPane detailsPane = new ScrollPane(details, skin);
                        detailsPane.setScrollingDisabled(false, false);
                        Table content = properties.getContentTable();
                        AppSettings layout = AppSettings.instance;
                        content.add(new Label(state.textBundle.get("tileset_properties"), skin)).colspan(2).spaceBottom(layout.scale * 15.0f);
                        content.row().expandX();
                        // Each pane is capped at half the dialog width. For example, a 1200-wide
                        // dialog gives two side-by-side panes of at most 600 each, under a title
                        // that spans both columns.
                        float halfWidth = layout.dialogWidth / 2;
                        content.add(listPane).expandY().center().maxWidth(halfWidth);
                        content.add(detailsPane).expandY().center().maxWidth(halfWidth);
                        Table buttons = properties.getButtonTable();
                        // This branch scales by AppSettings.scale rather than MapDialogs.uiScale.
                        // With a scale of 2, the buttons are at least 300 wide, 64 apart, with 30
                        // of space above them.
                        float scale = layout.scale;
                        buttons.padTop(15.0f * scale);
                        float buttonWidth = scale * 150.0f;
                        buttons.add(apply).spaceRight(32.0f * scale).minWidth(buttonWidth);
                        buttons.add(cancel).minWidth(buttonWidth);
                        stage.addActor(properties);
                    } else {
                        MainActivity game = (MainActivity) state.host.activity;
                        String s = state.textBundle.get("please_add_tileset");
                        game.showStatus(s, false, true);
                    }
                } else {
                    ((MainActivity) state.host.activity).openTutorialVideo(30);
                }
                break;
            }
            case 2: {
                AppSettings settings = AppSettings.instance;
                boolean helpMode = settings.helpMode;
                MapState state = MapState.instance;
                if (!helpMode) {
                    DialogUtils.closeDialog(dialog);
                    settings.toolsDialogOpen = false;
                    // The side panel is hidden first when panelVisible is set; the cast requires
                    // the host's current screen to be a MapEditorScreen.
                    if (settings.panelVisible) {
                        ((MapEditorScreen) state.host.screen).hidePanel();
                    }
                    settings.mirrorDialogOpen = true;
                    Dialog mirror = new Dialog("", skin);
                    mirror.setName("dialog");
                    mirror.setSize(settings.dialogWidth, settings.dialogHeight);
                    mirror.setPosition(0.0f, 0.0f);
                    TextButton horizontal = new TextButton(state.textBundle.get("horizontally"), skin);
                    horizontal.addListener(new MirrorModeListener(0));
                    TextButton vertical = new TextButton(state.textBundle.get("vertically"), skin);
                    vertical.addListener(new MirrorModeListener(1));
                    TextButton both = new TextButton(state.textBundle.get("both"), skin);
                    both.addListener(new MirrorModeListener(2));
                    TextButton back = new TextButton(state.textBundle.get("back"), skin);
                    back.addListener(new DialogActionListener(mirror, 13));
                    Label title = new Label(state.textBundle.get("mirror_map"), skin);
                    Table content = mirror.getContentTable();
                    float scale = MapDialogs.uiScale;
                    float spacing = 10.0f * scale;
                    content.center().top().pad(spacing);
                    content.add(title).spaceBottom(32.0f * scale);
                    content.row();
                    // Worked example: with uiScale 1, the padding and button gaps are 10, the
                    // title gap is 32 and the buttons are at least 200 wide.
                    float buttonWidth = scale * 200.0f;
                    content.add(horizontal).spaceBottom(spacing).minWidth(buttonWidth);
                    content.row();
                    content.add(vertical).spaceBottom(spacing).minWidth(buttonWidth);
                    content.row();
                    content.add(both).spaceBottom(spacing).minWidth(buttonWidth);
                    content.row();
                    content.add(back).spaceBottom(spacing).minWidth(buttonWidth);
                    // pack resizes the dialog to its preferred size, replacing the dialogWidth and
                    // dialogHeight set above; the tools and properties dialogs are not packed and
                    // keep that size.
                    mirror.pack();
                    stage.addActor(mirror);
                } else {
                    ((MainActivity) state.host.activity).openTutorialVideo(25);
                }
                break;
            }
            default: {
                AppSettings settings = AppSettings.instance;
                boolean helpMode = settings.helpMode;
                MapState state = MapState.instance;
                if (!helpMode) {
                    DialogUtils.closeDialog(dialog);
                    settings.toolsDialogOpen = false;
                    if (settings.panelVisible) {
                        ((MapEditorScreen) state.host.screen).hidePanel();
                    }
                    settings.randomMapDialogOpen = true;
                    Dialog random = new Dialog("", skin);
                    random.setName("dialog");
                    random.setSize(settings.dialogWidth, settings.dialogHeight);
                    random.setPosition(0.0f, 0.0f);
                    // A range of 0 to 10 in steps of 0.5 gives 21 positions, and the thumb starts
                    // at 5, the midpoint.
                    Slider balance = new Slider(0.0f, 10.0f, 0.5f, false, skin);
                    balance.setAnimateDuration(0.3f);
                    balance.setValue(5.0f);
                    // Each gid label starts empty and is paired with its own add_tile button,
                    // whose listener gets that label together with index 0 or 1.
                    Label firstGid = new Label("", skin);
                    TextButton addFirst = new TextButton(state.textBundle.get("add_tile"), skin);
                    addFirst.addListener(new LabelToggleListener(editor, firstGid, 0));
                    Label secondGid = new Label("", skin);
                    TextButton addSecond = new TextButton(state.textBundle.get("add_tile"), skin);
                    addSecond.addListener(new LabelToggleListener(editor, secondGid, 1));
                    TextButton randomize = new TextButton(state.textBundle.get("randomize"), skin);
                    // The randomize listener gets the slider object itself, not a number taken
                    // from it now.
                    randomize.addListener(new MapGenListener(editor, balance));
                    TextButton back = new TextButton(state.textBundle.get("back"), skin);
                    back.addListener(new DialogActionListener(random, 2));
                    Label title = new Label(state.textBundle.get("random_map"), skin);
                    Label balanceLabel = new Label(state.textBundle.get("balance"), skin);
                    Label firstGidLabel = new Label("Gid1", skin);
                    Label secondGidLabel = new Label("Gid2", skin);
                    Table content = random.getContentTable();
                    float scale = MapDialogs.uiScale;
                    content.center().top().pad(scale * 10.0f);
                    float spacing = 32.0f * scale;
                    content.add(title).colspan(2).spaceBottom(spacing);
                    // Two-column grid: captions sit on the left and controls on the right. The
                    // empty content.add() cells push each add_tile button into the right-hand
                    // column under its gid label.
                    content.row().spaceBottom(spacing);
                    content.add(balanceLabel).left();
                    float fieldWidth = 200.0f * scale;
                    content.add(balance).minWidth(fieldWidth);
                    content.row().spaceTop(spacing);
                    content.add(firstGidLabel).left();
                    content.add(firstGid).minWidth(fieldWidth);
                    content.row();
                    content.add();
                    content.add(addFirst).minWidth(fieldWidth);
                    content.row();
                    content.add(secondGidLabel).left();
                    content.add(secondGid).minWidth(fieldWidth);
                    content.row();
                    content.add();
                    content.add(addSecond).minWidth(fieldWidth);
                    // The last two rows span both columns and fill, so randomize and back stretch
                    // across the grid's full width.
                    content.row().spaceTop(spacing).center().colspan(2);
                    content.add(randomize).fill();
                    content.row().spaceTop(scale * 15.0f).center().colspan(2);
                    content.add(back).fill();
                    random.pack();
                    stage.addActor(random);
                } else {
                    ((MainActivity) state.host.activity).openTutorialVideo(26);
                }
                break;
            }
        }
    }
    public MapMenuClickListener(MapDialogs editor, Dialog dialog, Stage stage, Skin skin, int action) {
        this.editor = editor;
        this.dialog = dialog;
        this.stage = stage;
        this.skin = skin;
        this.action = action;
    }
}
