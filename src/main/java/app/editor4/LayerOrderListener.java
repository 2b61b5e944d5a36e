/*
 * Handles the remove, move-up and move-down buttons of the layers panel. The mode passed to the
 * constructor picks the action: 0 removes a layer, 1 moves one up, and any other value moves one
 * down. Each branch reads the checked index from editor.layerButtons and edits
 * MapState.instance.layerGroup.layers in place. It then asks editor.buildLayerTable for a fresh
 * table and puts it into the host table in place of the old children, keeping the layer group's
 * currentIndex in line with the moved or remaining layer.
 */
package app.editor4;

import app.editor.MapState;
import app.editor.ObjectTileLayer;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

/**
 * Removes the checked layer or moves it up or down, then rebuilds the layers table.
 */
public final class LayerOrderListener extends ClickListener {

    public final int mode;
    public final MapDialogs editor;
    public final Skin skin;
    public final Stage stage;
    /**
     * The four icon regions are not used here and are only passed on to buildLayerTable each time
     * the panel is rebuilt.
     */
    public final TextureRegion hide;
    public final TextureRegion hidePressed;
    public final TextureRegion lock;
    public final TextureRegion lockPressed;
    public final Table table;

    public LayerOrderListener(MapDialogs editor, Skin skin, Stage stage, TextureRegion hide, TextureRegion hidePressed, TextureRegion lock, TextureRegion lockPressed, Table table, int mode) {
        this.mode = mode;
        this.editor = editor;
        this.skin = skin;
        this.stage = stage;
        this.hide = hide;
        this.hidePressed = hidePressed;
        this.lock = lock;
        this.lockPressed = lockPressed;
        this.table = table;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {

        switch (this.mode) {

            case 0: {
                MapState mapState = MapState.instance;

                Array<ObjectTileLayer> layers = mapState.layerGroup.layers;
                // shrink only trims the backing array to the current size, so the size read next
                // is unchanged.
                layers.shrink();
                int size = layers.size;

                // Keep at least one layer
                if (size <= 1) {
                    return;
                }

                MapDialogs editor = this.editor;
                int index = editor.layerButtons.getCheckedIndex();

                // ButtonGroup.getCheckedIndex returns -1 when no button is checked. In that case
                // nothing is removed, but the panel is still rebuilt.
                if (index >= 0) {
                    layers.removeIndex(index);
                }

                Table table = this.table;
                Table newTable = editor.buildLayerTable(
                    mapState.layerGroup, this.skin, this.stage, this.hide, this.hidePressed, this.lock, this.lockPressed
                );
                // Old children are cleared before the new table is added, so the host holds a
                // single layer table.
                table.clearChildren();
                table.add(newTable);
                // The index is read again after the rebuild, so currentIndex takes whatever button
                // buildLayerTable left checked (possibly -1) rather than the removed position.
                index = editor.layerButtons.getCheckedIndex();
                mapState.layerGroup.currentIndex = index;
                return;
            }

            case 1: {
                MapState mapState = MapState.instance;

                MapDialogs editor = this.editor;
                int index = editor.layerButtons.getCheckedIndex();

                Array<ObjectTileLayer> layers = mapState.layerGroup.layers;
                layers.shrink();
                int size = layers.size;

                // Index 0 is already first and -1 means nothing is checked, so neither case swaps.
                // For example, with 4 layers and index 2, layers 2 and 1 swap and currentIndex
                // becomes 1.
                if (index >= 1 && index <= size - 1) {
                    int newIndex = index - 1;
                    layers.swap(index, newIndex);
                    mapState.layerGroup.currentIndex = newIndex;
                }

                Table table = this.table;
                Table newTable = editor.buildLayerTable(
                    mapState.layerGroup, this.skin, this.stage, this.hide, this.hidePressed, this.lock, this.lockPressed
                );
                table.clearChildren();
                table.add(newTable);
                return;
            }

            default: {
                MapState mapState = MapState.instance;

                MapDialogs editor = this.editor;
                int index = editor.layerButtons.getCheckedIndex();

                Array<ObjectTileLayer> layers = mapState.layerGroup.layers;
                layers.shrink();
                int size = layers.size;

                // The last index, size - 1, has no successor. With 4 layers and index 2, layers 2
                // and 3 swap and currentIndex becomes 3. When no swap happens, currentIndex is
                // left unchanged, but the table is still rebuilt.
                if (size >= 2 && index >= 0 && index <= size - 2) {
                    int newIndex = index + 1;
                    layers.swap(index, newIndex);
                    mapState.layerGroup.currentIndex = newIndex;
                }

                Table table = this.table;
                Table newTable = editor.buildLayerTable(
                    mapState.layerGroup, this.skin, this.stage, this.hide, this.hidePressed, this.lock, this.lockPressed
                );
                table.clearChildren();
                table.add(newTable);
            }
        }
    }
}
