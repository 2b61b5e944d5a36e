/*
 * Replaces the editor's tileSourceMap contents with every entry of the given map on each click, so
 * adding or removing keys in one map afterwards does not change the other.
 */
package app.editor4;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;

public final class MapCopyListener extends ClickListener {

    public final MapDialogs editor;
    public final ArrayMap<String, String> map;

    public MapCopyListener(MapDialogs editor, ArrayMap<String, String> map) {
        this.editor = editor;
        this.map = map;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // Clearing first drops any key that is not in map, rather than keeping it from before.
        editor.tileSourceMap.clear();
        var iter = map.iterator();
        while (iter.hasNext()) {
            ObjectMap.Entry<String, String> entry = iter.next();
            editor.tileSourceMap.put(entry.key, entry.value);
        }
    }
}
