/*
 * Background job that checks the map before a binary export, then asks the host activity to start
 * a create-document flow for it. It reads the shared MapState singleton. The map's custom
 * properties must hold a numeric background_index, and the topmost visible layer must define type,
 * tile_index and scroll_speed. A missing or non-numeric index, or a missing layer key, posts a
 * status message and no export happens. On success the 'lp' preference is turned into a .bin file
 * name and passed to startCreateDocument.
 */
package app.editor3;

import app.editor.MapState;
import app.editor.ObjectTileLayer;

import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.cysato.app.android.MainActivity;

import java.util.Iterator;

public final class BinExportTask implements Runnable {
	@Override
	public void run() {
		MapState state = MapState.instance;
		ArrayMap<String, String> properties = state.customProperties.l();
		properties.shrink();
		int size = properties.size;
		// -1 also means "no usable index": the export block below runs only for values of zero or
		// more, so a negative number parsed from the property skips the export without any
		// message.
		int backgroundIndex = -1;
		boolean hasBackgroundIndex = false;
		for (int i = 0; i < size; i++) {
			String key = properties.getKeyAt(i);
			String value = properties.getValueAt(i);
			if (key.equals("background_index")) {
				try {
					backgroundIndex = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					break; // not a number: the user is asked for one below
				}
				hasBackgroundIndex = true;
				break;
			}
		}
		if (!hasBackgroundIndex) {
			String msg = state.textBundle.get("must_define_range_number");
			((MainActivity)state.host.activity).showStatus(msg, false, true);
		}
		
		if (backgroundIndex >= 0) {
			ObjectTileLayer[] objectLayers = state.layerGroup.getVisibleLayers();
			// With no visible layers this is -1, the key checks are skipped and the export goes
			// ahead without them.
			int topLayerIndex = objectLayers.length - 1;
			
			if (topLayerIndex >= 0) {
				ObjectTileLayer topLayer = objectLayers[topLayerIndex];
				MapProperties topLayerProps = topLayer.getProperties();
				String layerName = topLayer.getName();
				
				// Collect the property names of the top layer to check the required ones
				Iterator<String> keys = topLayerProps.getKeys();
				Array<String> propertyNames = new Array<>();
				Array<Number> propertyValues = new Array<>();
				while (keys.hasNext()) {
					String key = keys.next();
					propertyNames.add(key);
					propertyValues.add(topLayerProps.get(key) instanceof Number ? (Number) topLayerProps.get(key) : null);
				}
				propertyNames.shrink();
				boolean hasType = false;
				boolean hasTileIndex = false;
				boolean hasScrollSpeed = false;
				// Only the presence of the three keys is checked; their values are not inspected
				// here.
				for (int i = 0; i < propertyNames.size; i++) {
					switch (propertyNames.get(i)) {
						case "tile_index":
							hasTileIndex = true;
							break;
						case "scroll_speed":
							hasScrollSpeed = true;
							break;
						case "type":
							hasType = true;
							break;
						default:
							break;
					}
				}
				
				// The checks run in a fixed order, so only the first missing key is reported per
				// attempt, with the layer name appended to the message.
				if (!hasType) {
					String msg = state.textBundle.get("add_property_type") + layerName;
					((MainActivity)state.host.activity).showStatus(msg, false, true);
					return;
				}
				
				if (!hasTileIndex) {
					String msg = state.textBundle.get("add_property_tileindex") + layerName;
					((MainActivity)state.host.activity).showStatus(msg, false, true);
					return;
				}
				
				if (!hasScrollSpeed) {
					String msg = state.textBundle.get("add_property_scrollspeed") + layerName;
					((MainActivity)state.host.activity).showStatus(msg, false, true);
					return;
				}
			}
			
			// An empty preference gives file.bin. Otherwise everything after the last occurrence
			// of character code 46 is replaced by bin; a path without that character is passed on
			// unchanged.
			String mapPath = ((MainActivity)state.host.activity).getPref("lp");
			
			if (mapPath.equals("")) {
				mapPath = "file.bin";
			} else {
				int dotIdx = mapPath.lastIndexOf(46);
				if (dotIdx >= 0) {
					mapPath = mapPath.substring(0, dotIdx + 1) +  "bin";
				}
			}
			
			((MainActivity)state.host.activity).startCreateDocument("bin/plain", mapPath, 1, null);
		}
	}
	
}
