/*
 * Finishes a polyline being drawn when its button is clicked. It follows the same steps as the
 * polygon finish: under the editor's lock it sets the draft's vertices from the collected points,
 * numbers the pending object, writes its properties, pushes the event, commits history and ends
 * draft mode. A polyline needs only two vertices, and it reuses the polygonPoints buffer for its
 * points.
 */
package app.input;

import app.bytes.AppSettings;
import app.bytes.MapUtil;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.objects.PolylineObject;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;
import com.cysato.app.android.MainActivity;

public final class PolylineFinishListener extends ClickListener {
    public final MapEditor owner;
    public final ObjectTileLayer target;

    public PolylineFinishListener(MapEditor owner, ObjectTileLayer target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void clicked(InputEvent inputEvent, float x, float y) {
        synchronized (owner.lock) {
            // The returned array is the buffer trimmed to its flat x,y pairs.
            float[] vertexList = owner.polygonPoints.shrink();
            // With 4 floats there are 2 vertices, which is enough; 2 floats give a single point
            // and show the status message.
            if (vertexList.length / 2 >= 2) {
                owner.polylineButton.getStyle().fontColor = Color.WHITE;
                owner.polylineButton.remove();
                owner.polylineButton = null;
                owner.polylineDraft.setVertices(vertexList);
                int id = owner.nextObjectId(target) + 1;
                ((PolylineObject) owner.pendingObject).objectId = id;
                ArrayMap<String, Object> properties = MapUtil.getPropertyMap(owner.pendingObject);
                MapEditor.putObjectProperties(properties, id, owner.polylineDraft.getX(),
                        owner.polylineDraft.getY(), owner.tileWidth, owner.tileHeight);
                owner.pushObjectEvent();
                MapState.instance.history.blockedTargets.clear();
                MapState.instance.history.commit();
                // The shared point buffer is cleared and dropped only on success; a rejected click
                // keeps it for more points.
                owner.polygonPoints.clear();
                owner.polygonPoints = null;
                AppSettings.instance.draftActive = false;
            } else {
                ((MainActivity) MapState.instance.host.activity)
                        .showStatus(MapState.instance.textBundle.get("polyline_must_have_2_vertices"),
                                false, true);
            }
        }
    }

}
