/*
 * Closes the dialog it is attached to, then rebuilds a properties view: the tile custom-properties
 * view when reload is set, otherwise the custom-properties dialog for mapName and map. The
 * on-screen keyboard is hidden first so it does not stay up over the reopened view.
 */
package app.editor4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.ArrayMap;

/**
 * <li> UI listener used by the editor. </li>
 * 
 *
 */
public final class DialogConfirmListener extends ChangeListener {
	public final MapDialogs editor;
	public final Dialog dialog;
	/**
	 * Chooses which view changed() reopens; mapName and map are passed on only when this is false.
	 */
	public final boolean reload;
	public final Stage stage;
	public final Skin skin;
	public final String mapName;
	public final ArrayMap map;
	
	public DialogConfirmListener(MapDialogs editor, Dialog dialog, boolean reload,
			Stage stage, Skin skin, String mapName, ArrayMap map) {
		this.editor = editor;
		this.dialog = dialog;
		this.reload = reload;
		this.stage = stage;
		this.skin = skin;
		this.mapName = mapName;
		this.map = map;
	}
	
	@Override
	public final void changed(ChangeListener.ChangeEvent event, Actor actor) {
		// Remove dialog
		Gdx.input.setOnscreenKeyboardVisible(false);
		Dialog localDialog = dialog;
		localDialog.hide();
		localDialog.clear();
		localDialog.remove();
		
		// Reopen the properties view
		if(reload) {
			MapDialogs.showTileCustomProperties(editor, stage, skin);
		} else {
			MapDialogs.showCustomPropertiesDialog(editor, mapName, map, stage, skin);
		}
	}
}
