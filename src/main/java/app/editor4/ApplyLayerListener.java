/*
 * Pastes the owner's copied property set into the layer picked in a list, then closes the picker
 * dialog and reopens the tile custom-properties dialog. It pairs with LayerSelectListener, which
 * fills owner.tileSourceMap from a selected layer; this listener reads that same map. Nothing
 * happens when the list has no selection.
 */
package app.editor4;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;

public final class ApplyLayerListener extends ClickListener {

    public final MapDialogs owner;
    public final ArrayMap<Integer, ArrayMap<String, Object>> layerProperties;
    public final List layerList;
    public final Dialog dialog;
    public final Stage stage;
    public final Skin skin;

    public ApplyLayerListener(MapDialogs owner, Stage stage, final Dialog dialog, final List layerList,
        final Skin skin, final ArrayMap<Integer, ArrayMap<String, Object>> layerProperties) {
        this.owner = owner;
        this.layerList = layerList;
        this.layerProperties = layerProperties;
        this.dialog = dialog;
        this.stage = stage;
        this.skin = skin;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        final String selected = (String)layerList.getSelected();
        if (selected != null) {
            // list entries end with ": <layer index>"
            final int start = selected.lastIndexOf(':');
            // For "Ground: 3" the last colon is at index 6, so substring(8) yields "3"; two
            // characters are skipped because a space after the colon is assumed.
            final String selectedTag = selected.substring(start + 2);
            final Integer selectedLayer = Integer.parseInt(selectedTag);
            final ArrayMap<String, Object> rowMap = layerProperties.get(selectedLayer);
            // put overwrites keys the layer already has and keeps its other keys, so the copy is
            // merged in rather than replacing the layer's map.
            for (final ObjectMap.Entry<String, Object> entry : owner.tileSourceMap) {
                rowMap.put(entry.key, entry.value);
            }
            dialog.hide();
            dialog.clear();
            dialog.remove();
            MapDialogs.showTileCustomProperties(owner, stage, skin);
        }
    }
}
