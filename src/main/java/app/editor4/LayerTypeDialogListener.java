/*
 * Builds a dialog for choosing the kind of layer to add and places it on the stage at the stored
 * position and size. The choice is shown as a scrolling list holding the localized tile-layer and
 * object-layer names. OK gets an AddLayerListener that is handed the editor, this dialog, the four
 * icons and the content table. Cancel gets a DialogActionListener with action 5.
 * AppSettings.typeDialogOpen is set to true on every click, before the dialog is built.
 */
package app.editor4;

import app.bytes.AppSettings;
import app.editor.MapState;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Opens a dialog for choosing the type of a layer.
 */
public final class LayerTypeDialogListener extends ClickListener {

    public final MapDialogs editor;
    public final Stage stage;
    /**
     * The Vector2 is kept by reference and read on each click, so changing it after construction
     * moves dialogs opened later.
     */
    public final Vector2 position;
    public final int width;
    public final int height;
    public final TextureRegion hide;
    public final TextureRegion hidePressed;
    public final TextureRegion lock;
    public final TextureRegion lockPressed;
    public final Table content;
    public final Skin skin;

    public LayerTypeDialogListener
    (MapDialogs editor, Stage stage, Vector2 position, int width, int height,
    TextureRegion hide, TextureRegion hidePressed, TextureRegion lock,
    TextureRegion lockPressed, Table content, Skin skin) {
        this.editor = editor;
        this.stage = stage;
        this.position = position;
        this.width = width;
        this.height = height;
        this.hide = hide;
        this.hidePressed = hidePressed;
        this.lock = lock;
        this.lockPressed = lockPressed;
        this.content = content;
        this.skin = skin;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // Create dialog
        MapDialogs editor = this.editor;
        // The dialog is created with an empty title.
        String name = "";
        float dialogX = this.position.x;
        float dialogY = this.position.y;
        float width = this.width;
        float height = this.height;
        AppSettings appSettings = AppSettings.instance;
        appSettings.typeDialogOpen = true;
        Dialog dialog = new Dialog(name, this.skin);
        // The name lets stage.getRoot().findActor("dialog") locate this dialog.
        dialog.setName("dialog");
        dialog.setSize(width, height);
        dialog.setPosition(dialogX, dialogY);

        MapState mapState = MapState.instance;
        Label typeLabel = new Label(
            mapState.textBundle.get("type_layer"), this.skin
        );
        // The order sets the list indices: the tile layer entry is index 0 and the object layer
        // entry is index 1.
        String[] choices = {
            mapState.textBundle.get("tile_layer"),
            mapState.textBundle.get("object_layer")
        };
        List<String> modeList = new List<>(this.skin);
        modeList.setItems(choices);
        ScrollPane modeScroll = new ScrollPane(modeList, this.skin);

        Table contentTable = dialog.getContentTable();
        // Top padding and button minimum widths scale with MapDialogs.uiScale. For example, at 1.5
        // the top padding becomes 48 and each button is at least 300 wide.
        float scale = MapDialogs.uiScale;
        contentTable.top().padTop(32f * scale);
        contentTable.add(typeLabel).center();
        contentTable.row().padTop(32f * scale);
        contentTable.add(modeScroll);

        TextButton okButton = new TextButton(
            mapState.textBundle.get("button_ok"), this.skin
        );
        okButton.addListener(new AddLayerListener(
            editor, dialog, this.skin, this.stage,
            this.hide, this.hidePressed, this.lock, this.lockPressed, this.content)
        );
        TextButton cancelButton = new TextButton(
            mapState.textBundle.get("button_cancel"), this.skin
        );
        cancelButton.addListener(new DialogActionListener(dialog, 5));

        Table buttonTable = dialog.getButtonTable();
        buttonTable.padBottom(32f * scale);
        Cell cell = buttonTable.add(okButton);
        // Scale distance between buttons
        cell.spaceRight(50f * appSettings.scale)
            .minWidth(200f * scale);
        buttonTable.add(cancelButton)
            .minWidth(200f * scale);
        // The dialog is added straight to the stage rather than through Dialog.show, and it
        // appears only once this line runs.
        this.stage.addActor(dialog);
    }
}
