/*
 * Applies a slider's current value as the opacity of the map layer whose index is the slider's
 * name, each time the slider changes.
 */
package app.editor4;

import app.editor.MapState;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public final class OpacitySliderListener extends ChangeListener {

    @Override
    public final void changed(ChangeEvent event, Actor actor) {
        final Slider slider = (Slider)actor;
        final float value = slider.getValue();
        final String sliderName = slider.getName();
        // The slider name must hold a decimal layer index.
        final int layerIndex = Integer.parseInt(sliderName);
        final MapState state = MapState.instance;
        state.layerGroup.getLayer(layerIndex).setOpacity(value);
    }
}
