/*
 * Handles the confirm click of the add-layer dialog. It reads the map and tile sizes from the
 * shared MapState properties and appends a new ObjectTileLayer of the type picked in the dialog's
 * list to the layer group. It then rebuilds the layer panel through MapDialogs.buildLayerTable and
 * syncs the current layer index with the owner's layer buttons. The dialog closes and the
 * type-dialog flag is cleared on every click, whether or not a layer was added.
 */
package app.editor4;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import app.editor.MapState;
import app.editor.LayerGroup;
import app.editor.ObjectTileLayer;
import app.bytes.AppSettings;
import app.ui.DialogUtils;

public final class AddLayerListener extends ClickListener {

    public final MapDialogs owner;
    public final Dialog dialog;
    public final Skin skin;
    public final Stage stage;
    /**
     * The four icon regions are kept only to be forwarded unchanged to buildLayerTable when the
     * panel is rebuilt.
     */
    public final TextureRegion hide;
    public final TextureRegion hidePressed;
    public final TextureRegion lock;
    public final TextureRegion lockPressed;
    public final Table layerTable;

    public AddLayerListener(MapDialogs owner, Dialog dialog,Skin skin,Stage stage,
            TextureRegion hide,
            TextureRegion hidePressed,
            TextureRegion lock,
            TextureRegion lockPressed,
            Table layerTable
    ){
        this.owner = owner;
        this.dialog = dialog;
        this.skin= skin;
        this.stage = stage;
        this.hide = hide;
        this.hidePressed = hidePressed;
        this.lock= lock;
        this.lockPressed = lockPressed;
        this.layerTable = layerTable;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {

       final MapState state = MapState.instance;
       final MapProperties properties = state.mapProperties;

       Object mapWidth = properties.get("mapWidth");
       Object mapHeight = properties.get("mapHeight");
       Object tileWidth = properties.get("tileWidth");
       Object tileHeight = properties.get("tileHeight");

       final Dialog dialog = this.dialog;

       // If any of the four sizes is missing, nothing is added and the click only closes the
       // dialog.
       if (mapWidth != null && mapHeight != null && tileWidth != null && tileHeight != null) {

           Array<ObjectTileLayer> layers = state.layerGroup.layers;

           // Trims the array's backing storage to its size; the count checked next is unaffected.
           layers.shrink();

           // Sizes 0 through 7 pass, so the group holds at most eight layers; a further request
           // adds nothing but still closes the dialog.
           if (layers.size <= 7) {
               // Casting Object to int unboxes, so each property must be stored as an Integer or
               // this throws ClassCastException.
               ObjectTileLayer newLayer = new ObjectTileLayer(
                       (int) mapWidth,
                       (int) mapHeight,
                       (int) tileWidth,
                       (int) tileHeight);

               newLayer.setVisible(true);
               newLayer.locked = false;

               // the layer type list sits in the second child of the dialog content
               ScrollPane pane = (ScrollPane) dialog.getContentTable().getChildren().get(1);
               List list = (List) pane.getActor();

               String choice = (String) list.getSelected();

               // With no list selection no layer is created, yet the panel below is still rebuilt.
               if (choice != null) {
                   // The selection is compared with the localized tile-layer label; any other
                   // entry becomes an object layer of type 2, drawn at 0.6 opacity.
                   if (choice.equals(state.textBundle.get("tile_layer"))) {
                       newLayer.setOpacity(1f);
                       newLayer.layerType = 1;
                       newLayer.setName(state.textBundle.get("tile_layer"));
                       layers.add(newLayer);
                   } else {
                       newLayer.setOpacity(0.6f);
                       newLayer.layerType = 2;
                       newLayer.setName(state.textBundle.get("object_layer"));
                       layers.add(newLayer);
                   }
               }

               MapDialogs owner = this.owner;

               final LayerGroup layerGroup = state.layerGroup;
               final Skin skin = this.skin;
               final Stage stage = this.stage;

               // The panel is regenerated from the whole layer group and swapped into layerTable
               // in place of its old content.
               final Table table = owner.buildLayerTable(
                       layerGroup, skin, stage,
                       hide, hidePressed,
                       lock, lockPressed
               );

               final Table layerTable = this.layerTable;

               layerTable.clearChildren();
               layerTable.add(table);

               ButtonGroup<?> tileButtons = owner.layerButtons;
               // The checked index is read after the rebuild, so the current layer follows
               // whichever button is checked now; getCheckedIndex gives -1 when none is.
               layerGroup.currentIndex = tileButtons.getCheckedIndex();
           }
       }

        DialogUtils.closeDialog(dialog);
        AppSettings.instance.typeDialogOpen = false;
    }
}
