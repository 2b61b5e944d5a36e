/*
 * Adds or drops a tileset's external .tsx entry in MapState when its check box is toggled.
 */
package app.editor4;

import app.editor.MapState;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * <li> UI listener used by the editor. </li>
 *
 */
public final class TilesetToggleListener extends ChangeListener {
	public final String name;
	
	public TilesetToggleListener(String name) {
		this.name = name;
	}
	
	@Override
	public final void changed(ChangeListener.ChangeEvent event, Actor actor) {
		String tsxName = name + ".tsx";
		// The listener must be attached to a CheckBox, or this cast throws.
		boolean selected = ((CheckBox)actor).isChecked();
		MapState editor = MapState.instance;
		if(selected) {
			editor.tilesets.tsxFileNames.put(name, tsxName);
			editor.tilesets.externalTsx.put(name, true);
			editor.tilesets.setPendingTsx(name, true);
		} else {
			// Unchecking removes the file name and sets externalTsx to false but leaves the
			// pending flag set by setPendingTsx as it was.
			editor.tilesets.tsxFileNames.removeKey(name);
			editor.tilesets.externalTsx.put(name, false);
		}
	}
}
