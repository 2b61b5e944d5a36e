/*
 * Copies the property map of the layer picked in a list into the owner's shared tileSourceMap when
 * the list is clicked, replacing whatever was copied before. ApplyLayerListener later writes that
 * map into another layer, so the two act as copy and paste. Without a selection the stored copy is
 * left as it was.
 */
package app.editor4;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;

public final class LayerSelectListener extends ClickListener {

    public final MapDialogs owner;
    public final ArrayMap<Integer, ArrayMap<String, Object>> layerProperties;
    public final List layerList;

    public LayerSelectListener(MapDialogs owner, final List layerList,
            final ArrayMap<Integer, ArrayMap<String, Object>> layerProperties) {
        this.owner = owner;
        this.layerList = layerList;
        this.layerProperties = layerProperties;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        final String selected = (String)layerList.getSelected();
        if (selected != null) {
            // list entries end with ": <layer index>"
            final int start = selected.lastIndexOf(':');
            final String selectedTag = selected.substring(start + 2);
            final Integer selectedLayer = Integer.parseInt(selectedTag);
            final ArrayMap<String, Object> rowMap = layerProperties.get(selectedLayer);
            // Cleared first so keys from an earlier copy do not carry over into this one.
            owner.tileSourceMap.clear();
            for (final ObjectMap.Entry<String, Object> entry : rowMap) {
                owner.tileSourceMap.put(entry.key, entry.value);
            }
        }
    }
}
