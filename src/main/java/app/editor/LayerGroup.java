/*
 * Holds a list of ObjectTileLayer entries and a current index, giving range-checked access, cyclic
 * stepping of the index, and array copies of either all layers or only those whose layerType is 1.
 */
package app.editor;

import com.badlogic.gdx.utils.Array;

public final class LayerGroup {
	public Array<ObjectTileLayer> layers;

	public int currentIndex;

	public int getLayerCount() {
		return layers.size;
	}

	public ObjectTileLayer getLayer(int index) {
		layers.shrink();

		return index >= 0 && index < layers.size && layers.size > 0? layers.get(index) : null;
	}

	/** Moves to the next layer, wrapping back to the first one. */
	public void advanceIndex() {
		layers.shrink();
		if (layers.size < 2) return;

		// With three layers and currentIndex 2, next is 3, getLayer returns null and the index
		// wraps to 0.
		int next = currentIndex + 1;

		if (getLayer(next) == null) {
			currentIndex = 0;
		} else {
			currentIndex = next;
		}
	}

	public int countVisible() {
		int count = 0;

		layers.shrink();

		for (ObjectTileLayer childLayer : layers) {
			if (childLayer.layerType == 1) {
				++count;
			}
		}

		return count;
	}

	public ObjectTileLayer[] getLayers() {
		layers.shrink();
		ObjectTileLayer[] objectLayers;

		final int layerCount = layers.size;
		if (layerCount > 0) {
			objectLayers = new ObjectTileLayer[layerCount];

			for (int i = 0; i < layerCount; i++) {
				objectLayers[i] = layers.get(i);
			}
		} else {
			// An empty group yields null, not an empty array.
			objectLayers = null;
		}

		return objectLayers;
	}

	public ObjectTileLayer[] getVisibleLayers() {
		layers.shrink();
		final int total = layers.size;
		final int totalVisible = countVisible();
		ObjectTileLayer[] visibleLayers;

		// countVisible sizes the array, then matching layers are copied in list order; when none
		// match, null is returned.
		if (totalVisible > 0) {
			visibleLayers = new ObjectTileLayer[totalVisible];

			int i = 0, j = 0;
			ObjectTileLayer childLayer;

			for (i = 0; i < total; i++) {
				childLayer = layers.get(i);

				if (childLayer.layerType == 1) {
					visibleLayers[j] = childLayer;
					j++;
				}
			}
		} else {
			visibleLayers = null;
		}

		return visibleLayers;
	}
}
