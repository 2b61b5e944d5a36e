/*
 * Maps an ImageButton's checked state onto a layer of MapState.layerGroup, reading the layer index
 * from the button's name. Mode 0 locks the layer while the button is checked and unlocks it when
 * unchecked. Any other mode hides the layer while checked and shows it when unchecked. As a plain
 * EventListener it runs for every event reaching the button, not only changes, so it reapplies the
 * state each time and marks each event handled.
 */
package app.editor4;

import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import app.editor.MapState;
import app.editor.ObjectTileLayer;

public final class LayerToggleListener implements EventListener {

	
	public final int mode;
	
	public LayerToggleListener(int mode) {
		this.mode = mode;
	}

    @Override
    public final boolean handle(Event event) {
        switch (mode) {
        	case 0:
            	ImageButton button = (ImageButton) event.getListenerActor();
            	// The button's name must hold a plain integer, or parseInt throws.
            	int index = Integer.parseInt(button.getName());
            	final MapState state = MapState.instance;
            	ObjectTileLayer layer = state.layerGroup.getLayer(index);
            	if (button.isChecked()) {
                    layer.locked = true;
                } else {
                    layer.locked = false;
                }
            	return true;
        default:
            	ImageButton toggableButton = (ImageButton) event.getListenerActor();
            	int layerIndex = Integer.parseInt(toggableButton.getName());
            	final MapState currentState = MapState.instance;
            	MapLayer currentLayer = currentState.layerGroup.getLayer(layerIndex);
            	if (toggableButton.isChecked()) {
            		currentLayer.setVisible(false);
                } else {
                	currentLayer.setVisible(true);
                }
            	return true;
        }
    }

}
