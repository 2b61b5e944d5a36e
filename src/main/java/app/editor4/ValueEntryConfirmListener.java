/*
 * Confirms a property entry: it closes the dialog, stores a typed value in map when the text's
 * class matches the chosen type, and then reopens a properties view. With parentKey and subKey
 * both null the entry goes straight into map; otherwise MapDialogs.updateEntry receives both the
 * raw text and the parsed value. A mismatch stores nothing but still reopens the view.
 */
package app.editor4;

import app.bytes.MapUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.ArrayMap;
import app.ui.DialogUtils;

/**
 * <li> UI listener used by the editor. </li>
 * 
 *
 */
public final class ValueEntryConfirmListener extends ChangeListener {
	
	public final MapDialogs editor;
	public final Dialog dialog;
	public final TextField keyField;
	public final TextField valueField;
	public final SelectBox typeBox;
	public final ArrayMap map;
	public final String parentKey;
	public final String subKey;
	public final boolean reload;
	public final Stage stage;
	public final Skin skin;
	public final String mapName;
	
	public ValueEntryConfirmListener(MapDialogs editor, Dialog dialog, TextField keyField,
			TextField valueField, SelectBox typeBox, ArrayMap map, String parentKey,
			String subKey, boolean reload, Stage stage, Skin skin, String mapName) {
		this.editor = editor;
		this.dialog = dialog;
		this.keyField = keyField;
		this.valueField = valueField;
		this.typeBox = typeBox;
		this.map = map;
		this.parentKey = parentKey;
		this.subKey = subKey;
		this.reload = reload;
		this.stage = stage;
		this.skin = skin;
		this.mapName = mapName;
	}
	
	@Override
	public final void changed(ChangeListener.ChangeEvent event, Actor actor) {
		// Remove dialog
		Gdx.input.setOnscreenKeyboardVisible(false);
		
		// Close the dialog; it is reopened below
		DialogUtils.closeDialog(dialog);
		
		// Update value being added/edited
		String key = keyField.getText();
		// The key field is rewritten with its stripped text before it is read again below as the
		// value to classify and store.
		keyField.setText(MapUtil.stripTrailingSpecials(key));
		// From here key holds the value field's text and is used as the map key, while value holds
		// the key field's text.
		key = valueField.getText();
		
		// A null or empty value-field text skips storing entirely and goes straight to reopening.
		if(key!=null&&!key.equals("")) {
			int num = 0;
			float fnum = 0;
			boolean bool = false;
			
			// Need to make sure type and value match first
			String value = keyField.getText();
			int cls = MapUtil.classifyValue(value);
			
			String type = (String) typeBox.getSelected();
			
			// 0 int, 1 float, 2 string, 3 boolean, 4 file
			switch(cls) {
			
				// Class codes outside 0 to 4 match no case, so nothing is stored.
				case 2:
				
					if(type.equals("String")) {
						if(parentKey==null
						&& subKey==null) {
							map.put(key, value);
						} else {
							MapDialogs.updateEntry(map, parentKey, subKey, key, value, value);
						}
					}
					break;
					
				case 3:
				
					if(type.equals("Boolean")) {
						bool = Boolean.parseBoolean(value);
						
						if(parentKey==null
						&& subKey==null) {
							map.put(key, bool);
						} else {
							MapDialogs.updateEntry(map, parentKey, subKey, key, value, bool);
						}
					}
					break;
					
				case 0:
				
					// Class 0 is accepted for either the Integer or the Color type, and both are
					// stored as an int.
					if(type.equals("Integer")
					|| type.equals("Color")) {
						num = Integer.parseInt(value);
						
						if(parentKey==null
						&& subKey==null) {
							map.put(key, num);
						} else {
							MapDialogs.updateEntry(map, parentKey, subKey, key, value, num);
						}
					}
					break;
					
				case 1:
				
					if(type.equals("Float")) {
						fnum = Float.parseFloat(value);
						if(parentKey==null
						&& subKey==null) {
							map.put(key, fnum);
						} else {
							MapDialogs.updateEntry(map, parentKey, subKey, key, value, fnum);
						}
					}
					break;
					
				case 4:
				
					// Needs at least one dot anywhere, e.g. "tiles.png" passes while "tiles" is
					// dropped.
					boolean extension = value.lastIndexOf('.') >= 0;
					if(type.equals("File") && extension) {
						
						if(parentKey==null
						&& subKey==null) {
							map.put(key, value);
						} else {
							MapDialogs.updateEntry(map, parentKey, subKey, key, value, value);
						}
					}
					break;
			}
		}
		
		// Runs whether or not a value was stored, since the dialog was already closed above.
		if(reload) {
			MapDialogs.showTileCustomProperties(editor, stage, skin);
		} else {
			MapDialogs.showCustomPropertiesDialog(editor, mapName, map, stage, skin);
		}
	}
}
