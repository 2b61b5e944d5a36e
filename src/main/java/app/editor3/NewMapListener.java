/*
 * Handles the apply button of the new-map form. It reads width, height, tile width and tile
 * height, using each field's hint text when the field is empty and then 15, 10, 32 and 32 as
 * defaults. When MapUtil.classifyValue gives 0 for all four values and the map is at least 15 by
 * 10 tiles, it clears the editor screen and resets host state. It then records the sizes in
 * MapState.mapProperties, adds one visible layer and replaces the MapEditor. Next it creates a
 * timestamped project folder and .tmx document through DocumentsContract, saves the paths and
 * starts a TaskRunnable with code 4. Whatever the outcome, the keyboard is hidden, the dialog
 * closed and the tileset pane height recomputed.
 */
package app.editor3;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.bytes.AppSettings;
import app.bytes.MapUtil;
import app.editor.LayerGroup;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.editor2.MapEditorScreen;
import app.input.MapEditor;
import app.task.TaskRunnable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.FloatArray;
import com.google.android.gms.internal.ads.nB;
import com.cysato.app.android.MainActivity;
import app.ui.DialogUtils;

import java.io.FileNotFoundException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class NewMapListener extends ClickListener {
	public final NewMapDialog form;
	
	public NewMapListener(NewMapDialog form) {
		this.form = form;
	}
	
	@Override
	public void clicked(InputEvent event, float x, float y) {
		String widthInput = this.form.widthField.getText();
		String widthText;
		// An empty field falls back to its hint text, and an empty hint to the default below. For
		// example, an empty width with hint 20 gives 20, and an empty width with an empty hint
		// gives 15.
		if(widthInput.equals("")) {
			widthText = this.form.widthField.getMessageText();
		} else {
			widthText = widthInput;
		}
		if(widthText.equals("")) {
			widthText = "15";
		}
		String heightInput = this.form.heightField.getText();
		String heightText;
		if(heightInput.equals("")) {
			heightText = this.form.heightField.getMessageText();
		} else {
			heightText = heightInput;
		}
		if(heightText.equals("")) {
			heightText = "10";
		}
		String tileWidthInput = this.form.tileWidthField.getText();
		String tileWidthText;
		if(tileWidthInput.equals("")) {
			tileWidthText = this.form.tileWidthField.getMessageText();
		} else {
			tileWidthText = tileWidthInput;
		}
		if(tileWidthText.equals("")) {
			tileWidthText = "32";
		}
		String tileHeightInput = this.form.tileHeightField.getText();
		String tileHeightText;
		if(tileHeightInput.equals("")) {
			tileHeightText = this.form.tileHeightField.getMessageText();
		} else {
			tileHeightText = tileHeightInput;
		}
		if(tileHeightText.equals("")) {
			tileHeightText = "32";
		}
		
		boolean creationApproved = false;
		if (!widthText.equals("") && !heightText.equals("") && !tileWidthText.equals("") && !tileHeightText.equals("")) {
			// Values are parsed only after classifyValue returns 0 for all four strings. Any other
			// result skips creation with no message, leaving creationApproved false.
			if (MapUtil.classifyValue(widthText) == 0 && MapUtil.classifyValue(heightText) == 0
					&& MapUtil.classifyValue(tileWidthText) == 0 && MapUtil.classifyValue(tileHeightText) == 0) {
				int mapWidth = Integer.parseInt(widthText);
				int mapHeight = Integer.parseInt(heightText);
				int tileWidth = Integer.parseInt(tileWidthText);
				int tileHeight = Integer.parseInt(tileHeightText);
				creationApproved = true;
				MapState s = MapState.instance;
				MainActivity mainActivity = (MainActivity)s.host.activity;
				// Both size checks always run, so a map that is too narrow and too short posts two
				// messages. Tile sizes get no lower bound here.
				if (mapWidth < 15) {
					String widthMessage = s.textBundle.get("message_map_width");
					creationApproved = false;
					mainActivity.showStatus(widthMessage, false, true);
				}

				if (mapHeight < 10) {
					String heightMessage = s.textBundle.get("message_map_height");
					creationApproved = false;
					mainActivity.showStatus(heightMessage, false, true);
				}

				if (creationApproved) {
					MapEditorScreen screen = (MapEditorScreen)s.host.screen;
					// Old UI state is cleared first so that no toggles, tile buttons, palette
					// overlay or half-drawn shape carry over into the new map.
					screen.clearPendingToggles();
					screen.clearTileButtons();
					s.palette.clearOverlay(s.palette.selectedTileset);

					// Any polygon or polyline actor still on the stage is removed, the draft flag
					// is cleared and the shared point list is emptied, which ends an unfinished
					// drawing.
					for (Actor actor : screen.stage.getActors()) {
						String actorName = actor.getName();
						if (actorName != null && (actorName.equals("polygon") || actorName.equals("polyline"))) {
							actor.remove();
							AppSettings.instance.draftActive = false;
							FloatArray polygonPoints = s.editor.polygonPoints;
							if(polygonPoints != null)
								polygonPoints.clear();
						}
					}

					AppSettings as = AppSettings.instance;
					String orientation = (String)this.form.orientationBox.getSelected();
					// Any selection other than the localized orthogonal text counts as isometric,
					// so the box must list entries from the same text bundle.
					as.isometric = !orientation.equals(s.textBundle.get("text_orthogonal"));
					as.formatIndex = this.form.formatBox.getSelectedIndex();
					s.host.resetState();
					s.mapProperties.put("mapWidth", mapWidth);
					s.mapProperties.put("mapHeight", mapHeight);
					s.mapProperties.put("tileWidth", tileWidth);
					s.mapProperties.put("tileHeight", tileHeight);
					// The new map starts with exactly one unlocked, fully opaque, visible layer,
					// named with the localized tile_layer text.
					ObjectTileLayer layer = new ObjectTileLayer(mapWidth, mapHeight, tileWidth, tileHeight);
					layer.setVisible(true);
					layer.setOpacity(1.0F);
					layer.locked = false;
					LayerGroup layers = s.layerGroup;
					String layerName = s.textBundle.get("tile_layer");
					layer.setName(layerName);
					layers.layers.add(layer);
					// The previous editor's move-vertex box is hidden and detached before the
					// editor is replaced, so it does not stay on screen.
					MapEditor oldEditor = s.editor;
					if (oldEditor != null) {
						Actor box = oldEditor.moveVertexBox;
						if (box != null) {
							box.setVisible(false);
							oldEditor.moveVertexBox.remove();
						}
					}

					s.editor = new MapEditor(mapWidth, mapHeight, tileWidth, tileHeight);
					// Builds a 14-digit timestamp: the "yyyy/MM/dd HH:mm:ss" string is split at
					// the space, slashes and colons, and its six parts are joined with no
					// separators, giving yyyyMMddHHmmss.
					String currentDateTime = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss").format(LocalDateTime.now());
					String[] dateTimeArray = currentDateTime.split(" ");
					String[] dateArray = dateTimeArray[0].split("/");
					String[] timeArray = dateTimeArray[1].split(":");
					StringBuffer stringBuffer = new StringBuffer();

					for (String part : dateArray) {
						stringBuffer.append(part);
					}

					for (String part : timeArray) {
						stringBuffer.append(part);
					}

					String dateTimeString = stringBuffer.toString();
					String nameFieldText = this.form.nameField.getText();
					String fileName = nB.b(nameFieldText, ".tmx");
					// The folder name is the entered name, an underscore and the timestamp, so two
					// maps with the same name made in different seconds get different folders.
					String folderName = DialogUtils.join3(nameFieldText, "_", dateTimeString);
					MainActivity activity = (MainActivity)s.host.activity;
					String projectPath = activity.getPref("prd");
					String rootPath = projectPath;
					// The 'prd' preference is used as the parent document URI. The folder and file
					// segments are appended with Uri.encode, so each "/" becomes %2F inside the
					// stored path strings.
					projectPath = projectPath + Uri.encode("/" + folderName);
					String documentPath = projectPath + Uri.encode("/" + fileName);

					// The folder is created under rootUri, then the file inside the returned
					// folder URI. A FileNotFoundException is only printed, and savePaths and the
					// task still run afterwards.
					try {
						Uri rootUri = Uri.parse(rootPath);
						if (rootUri != null) {
							ContentResolver resolver = activity.getContentResolver();
							Uri folderUri = DocumentsContract.createDocument(resolver, rootUri, "vnd.android.document/directory", folderName);
							ContentResolver folderResolver = s.host.activity.getContentResolver();
							DocumentsContract.createDocument(folderResolver, folderUri, "vnd.android.document/file", fileName);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					((MainActivity)s.host.activity).savePaths(rootPath, documentPath, projectPath, fileName);
					MainActivity taskActivity = (MainActivity)s.host.activity;
					Thread thread = new Thread(new TaskRunnable(4, taskActivity));
					thread.start();
				}
			}
		}
		
		// These steps run even when validation fails, so the form closes on every press.
		Gdx.input.setOnscreenKeyboardVisible(false);
		DialogUtils.closeDialog(this.form.dialog);
	    AppSettings as = AppSettings.instance;
		as.newMapDialogOpen = false;

		// mapLoaded is only raised here, never lowered, so a failed attempt keeps an already
		// loaded map marked as loaded.
		as.mapLoaded |= creationApproved;
		// The tileset pane is the scaled tile size plus 35 scaled units; for example, a tile size
		// of 64 at scale 1 gives 99.
		float tileSize = MapUtil.getScaledTileSize();
		as.tilesetPaneHeight = tileSize + as.scale * 35.0F;
	}
	
}
