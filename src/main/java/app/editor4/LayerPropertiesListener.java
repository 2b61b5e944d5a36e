/*
 * Opens the custom-properties dialog for the map layer whose index is stored as the clicked
 * button's name. It tags the shared property table with that index, fills it from the layer's
 * MapProperties, titles the dialog with the layer name plus a localized suffix, then shows it
 * sized and placed at the top of the screen.
 */
package app.editor4;

import app.bytes.AppSettings;
import app.editor.MapState;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public final class LayerPropertiesListener extends ChangeListener {

    public final MapDialogs owner;
    public final Stage stage;
    public final Label titleLabel;
    public final Skin skin;
    public final Table table;
    public final Dialog dialog;

    public LayerPropertiesListener(MapDialogs owner, Table table, Skin skin, Stage stage,
            final Label titleLabel, final Dialog dialog) {
        this.owner = owner;
        this.table = table;
        this.skin = skin;
        this.stage = stage;
        this.titleLabel = titleLabel;
        this.dialog = dialog;
    }

    @Override
    public final void changed(ChangeEvent event, Actor actor) {
        final TextButton layerButton = (TextButton)actor;
        final String layerIndexString = layerButton.getName();
        // The button name must be a decimal layer index; any other text makes parseInt throw
        // NumberFormatException.
        final int layerPosition = Integer.parseInt(layerIndexString);
        final MapState state = MapState.instance;
        final MapLayer layer = state.layerGroup.getLayer(layerPosition);
        final MapProperties properties = layer.getProperties();
        // Tagged before filling, so the table carries the index of the layer whose rows it holds.
        table.setName(layerIndexString);
        MapDialogs.fillPropertyRows(owner, table, properties, skin, stage, false);
        final String name = layer.getName();
        final String statusText = name + " - " + state.textBundle.get("custom_properties");
        titleLabel.setText(statusText);
        final AppSettings settings = AppSettings.instance;
        int localWidth = settings.screenWidth;
        int localHeight = settings.screenHeight;
        // Screens narrower than 700 get a fixed 480 by 320 dialog; wider screens get one the size
        // of the screen.
        if (settings.screenWidth < 700) {
            localWidth = 480;
            localHeight = 320;
        }
        // Integer arithmetic: on a 640 by 360 screen x is 320 - 240 = 80 and y is 360 - 320 = 40,
        // while a full-screen dialog lands at 0, 0.
        float xPosition = settings.screenWidth / 2 - localWidth / 2;   //center on screen
        float yPosition = settings.screenHeight - localHeight;         //align to top
        dialog.setVisible(true);
        dialog.show(layerButton.getStage());
        // Size and position are set after show, because Dialog.show centers the dialog on the
        // stage and these calls replace that placement.
        dialog.setSize(localWidth, localHeight);
        dialog.setPosition(xPosition, yPosition);
// this dialog can take more than screen width
        dialog.setKeepWithinStage(false);
    }
}
