/*
 * Click handler for the map menu buttons; action selects which full-screen modal dialog to build.
 * Action 0 builds the custom-properties editor, 1 the new-map form, 2 the resize form and 3 the
 * export chooser; any other value only calls prepareMenu. Each dialog branch calls
 * MenuContext.prepareMenu first, sets the matching open flag in the shared AppSettings singleton
 * and adds the dialog to the context's stage. Actions 0 to 2 open a tutorial video instead while
 * help mode is on. Actions 0, 2 and 3 post a create-a-map status message when no map is loaded.
 * Presses inside each dialog go to the listeners attached here.
 */
package app.editor3;

import app.menu.MenuContext;

import app.bytes.AppSettings;
import app.editor.MapState;
import app.editor4.AddPropertyRowListener;
import app.editor4.EntryClickListener;
import app.editor4.MapDialogs;
import app.editor4.RemovePropertyRowListener;
import app.task.ExportDialogHolder;

import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cysato.app.android.MainActivity;

public final class MapDialogListener extends ClickListener {
	public final int action;
	public final MenuContext context;

	public MapDialogListener(MenuContext context, int action) {
		this.action = action;
		this.context = context;
	}
	
	/**
	 * Opens the dialog that belongs to the pressed map menu button.
	 */
	@Override
	public void clicked(InputEvent event, float x, float y) {
		switch(this.action) {
		case 0: {
			AppSettings as = AppSettings.instance;
			MapState s = MapState.instance;
			// Help mode wins over the map check, so the tutorial opens even with no map loaded,
			// and prepareMenu is not called on that path.
			if(!as.helpMode) {
				if(as.mapLoaded) {
					MenuContext menuContext = context;
					
					/**
					 * PREPARE MENU
					 */
					MenuContext.prepareMenu(menuContext);
					
					/**
					 * OPEN PROPERTY DIALOG FORM
					 */
					MapDialogs dialogs = MapDialogs.instance;
					float screenWidth = as.screenWidth;
					float screenHeight = as.screenHeight;
					Stage stage = menuContext.stage;
					Skin skin = menuContext.skin;
					// This listener only ever sets this flag; it never clears it.
					as.propertiesDialogOpen = true;
					Dialog dialog = new Dialog("", skin);
					dialog.setName("dialog");
					dialog.setSize(screenWidth, screenHeight);
					dialog.setPosition(0.0F, 0.0F);
					Table contentTable = dialog.getContentTable();
					Table propertyTable = new Table();
					propertyTable.setName("tableMapProperty");
					Actor okButton = new TextButton(s.textBundle.get("button_ok"), skin);
					// The OK listener gets the same propertyTable that fillMapPropertyRows fills
					// below, so both must refer to this one table instance.
					okButton.addListener(new EntryClickListener(dialogs, propertyTable, dialog));
					Label titleLabel = new Label(s.textBundle.get("map_custom_properties"), skin);
					contentTable.center().top();
					// In this dialog every pixel size is multiplied by MapDialogs.uiScale, while
					// the other branches use AppSettings.scale. For example, a uiScale of 2 turns
					// the 150 minimum button width into 300.
					float scale = MapDialogs.uiScale;
					contentTable.pad(10.0F * scale);
					contentTable.add(titleLabel).colspan(2).padBottom(40.0F * scale);
					// nextIndex is reset to 0 before the rows are filled, so a value left over
					// from an earlier opening of the dialog does not carry over.
					dialogs.nextIndex = 0;
					dialogs.fillMapPropertyRows(propertyTable, skin, stage, false);
					Actor addButton = new TextButton(s.textBundle.get("add"), skin);
					addButton.addListener(new AddPropertyRowListener(dialogs, propertyTable, skin, stage));
					Actor removeButton = new TextButton(s.textBundle.get("remove"), skin);
					removeButton.addListener(new RemovePropertyRowListener(dialogs, propertyTable, skin, stage));
					// Only the property rows scroll; the add/remove row and the OK button stay
					// outside the pane.
					ScrollPane scrollPane = new ScrollPane(propertyTable, skin);
					scrollPane.setupFadeScrollBars(0.2F, 0.0F);
					scrollPane.setFlingTime(0.1F);
					Table buttonRow = new Table();
					buttonRow.add(addButton).spaceRight(32.0F * scale).minWidth(150.0F * scale);
					buttonRow.add(removeButton).minWidth(150.0F * scale);
					Table layoutTable = new Table();
					layoutTable.defaults().pad(scale * 5.0F);
					layoutTable.add(scrollPane);
					layoutTable.row();
					layoutTable.add(buttonRow).spaceTop(40.0F * scale);
					contentTable.row();
					contentTable.add(layoutTable);
					dialog.getButtonTable().add(okButton).minWidth(150.0F * scale);
					// With keep-within-stage off, the full-screen bounds set above are not
					// clamped; modal blocks input to the actors behind the dialog.
					dialog.setKeepWithinStage(false);
					dialog.setModal(true);
					menuContext.stage.addActor(dialog);
					
				} else {
					String msg = s.textBundle.get("message_create_map");
					((MainActivity)s.host.activity).showStatus(msg, false, true);
				}
			} else {
				((MainActivity)s.host.activity).openTutorialVideo(20);
			}
			break;
		}
		/**
		 * NEW MAP
		 */
		case 1: {
			AppSettings as = AppSettings.instance;
			MenuContext menuContext = context;
			if(!as.helpMode) {
				/**
				 * PREPARE MENU
				 */
				MenuContext.prepareMenu(menuContext);
				
				/**
				 * initialize variables
				 */
				float screenWidth = as.screenWidth;
				float screenHeight = as.screenHeight;
				Stage stage = menuContext.stage;
				Skin skin = menuContext.skin;
				// NewMapDialog creates the widgets and this branch only lays them out. Each row is
				// a label at least 150 scaled units wide followed by its field, and the title
				// spans three columns.
				NewMapDialog newMapDialog = new NewMapDialog(screenWidth, screenHeight, stage, skin);
				as.newMapDialogOpen = true;
				
				Dialog dialog = newMapDialog.dialog;
				Table contentTable = dialog.getContentTable();
				contentTable.top().center().top();
				contentTable.add(newMapDialog.newMapLabel).colspan(3);
				
				contentTable.row().spaceTop(40.0F * as.scale);
				contentTable.add(newMapDialog.nameLabel).left().minWidth(150.0F * as.scale);
				contentTable.add(newMapDialog.nameField).left();
				
				contentTable.row().spaceTop(10.0F * as.scale);
				contentTable.add(newMapDialog.mapWidthLabel).left().minWidth(150.0F * as.scale);
				contentTable.add(newMapDialog.widthField	).left();
				
				contentTable.row().spaceTop(10.0F * as.scale);
				contentTable.add(newMapDialog.mapHeightLabel).left().minWidth(150.0F * as.scale);
				contentTable.add(newMapDialog.heightField).left();
				
				contentTable.row().spaceTop(10.0F * as.scale);
				contentTable.add(newMapDialog.tileWidthLabel).left().minWidth(150.0F * as.scale);
				contentTable.add(newMapDialog.tileWidthField).left();
				
				contentTable.row().spaceTop(10.0F * as.scale);
				contentTable.add(newMapDialog.tileHeightLabel).left().minWidth(150.0F * as.scale);
				contentTable.add(newMapDialog.tileHeightField).left();
				
				contentTable.row().spaceTop(10.0F * as.scale);
				contentTable.add(newMapDialog.formatLabel).left().minWidth(150.0F * as.scale);
				contentTable.add(newMapDialog.formatBox).left();
				
				contentTable.row().spaceTop(10.0F * as.scale);
				contentTable.add(newMapDialog.orientationLabel).left().minWidth(150.0F * as.scale);
				contentTable.add(newMapDialog.orientationBox).left();
				
				contentTable.row().spaceTop(40.0F * as.scale);
				contentTable.add(newMapDialog.applyButton).spaceRight(50.0F * as.scale).minWidth(200.0F * as.scale);
				contentTable.add(newMapDialog.cancelButton).minWidth(200.0F * as.scale);
				stage.addActor(dialog);
				// This inner break ends the case for the normal path; the break after the else is
				// reached only after the tutorial opens.
				break;
			} else {
				((MainActivity) MapState.instance.host.activity).openTutorialVideo(1);
			}
			break;
		}
		/**
		 * RESIZE MAP
		 */
		case 2: {
			AppSettings as = AppSettings.instance;
			boolean helpMode = as.helpMode;
			MapState state = MapState.instance;
			if(!helpMode) {
				// Resize needs a loaded map, since it reads the current size from
				// MapState.mapProperties.
				if(as.mapLoaded) {
					MenuContext menuContext = context;
					
					/**
					 * PREPARE MENU
					 */
					MenuContext.prepareMenu(menuContext);
					
					float screenWidth = as.screenWidth;
					float screenHeight = as.screenHeight;
					Stage stage = menuContext.stage;
					Skin skin = menuContext.skin;
					// The state object carries the dialog and both fields, so ResizeMapListener 0
					// (apply) and 1 (cancel) can read and close them.
					ResizeMapDialogState dialogState = new ResizeMapDialogState();
					dialogState.positionBuffer = new float[2];
					dialogState.dialog = new Dialog("", skin);
					dialogState.dialog.setBounds(0.0F, 0.0F, screenWidth, screenHeight);
					dialogState.dialog.setName("dialog");
					
					Actor applyButton = new TextButton(state.textBundle.get("button_apply"), skin);
					Actor cancelButton = new TextButton(state.textBundle.get("button_cancel"), skin);
					dialogState.titleLabel = new Label(state.textBundle.get("button_resize_map"), skin);
					dialogState.widthLabel = new Label(state.textBundle.get("label_map_width"), skin);
					dialogState.heightLabel = new Label(state.textBundle.get("label_map_height"), skin);
					dialogState.mapWidthField = new TextField("", skin);
					// The hint is shown only while the field is empty; the real current values are
					// written into the fields below.
					dialogState.mapWidthField.setMessageText("15");
					dialogState.mapWidthField.setTextFieldFilter(new DigitsOnlyFilter());
					dialogState.mapHeightField = new TextField("", skin);
					dialogState.mapHeightField.setMessageText("10");
					dialogState.mapHeightField.setTextFieldFilter(new DigitsOnlyFilter());
					
					applyButton.addListener(new ResizeMapListener(dialogState, 0));
					cancelButton.addListener(new ResizeMapListener(dialogState, 1));
					MapProperties mapProperties = state.mapProperties;
					// The dialog appears only when both mapWidth and mapHeight exist; otherwise
					// nothing is shown even though prepareMenu has already run. The casts expect
					// Integer values, which is how NewMapListener stores them.
					if(mapProperties.containsKey("mapWidth") && mapProperties.containsKey("mapHeight")) {
						int mapWidth = (Integer)mapProperties.get("mapWidth");
						int mapHeight = (Integer)mapProperties.get("mapHeight");
						dialogState.mapWidthField.setText(java.lang.Integer.toString(mapWidth));
						dialogState.mapHeightField.setText(java.lang.Integer.toString(mapHeight));
						as.resizeDialogOpen = true;
						Table contentTable = dialogState.dialog.getContentTable();
						contentTable.center().top();
						contentTable.add(dialogState.titleLabel).colspan(3).spaceBottom(as.scale * 100.0F);
						contentTable.row();
						contentTable.add(dialogState.widthLabel).left().minWidth(as.scale * 150.0F);
						contentTable.add(dialogState.mapWidthField).left();
						contentTable.row().spaceBottom(as.scale * 40.0F);
						contentTable.add(dialogState.heightLabel).left().minWidth(as.scale * 150.0F);
						contentTable.add(dialogState.mapHeightField).left();
						contentTable.row();
						contentTable.add(applyButton).spaceRight(as.scale * 50.0F).minWidth(as.scale * 200.0F);
						contentTable.add(cancelButton).minWidth(as.scale * 200.0F);
						stage.addActor(dialogState.dialog);
					}
				} else {
					String msg = state.textBundle.get("message_create_map");
					((MainActivity)state.host.activity).showStatus(msg, false, true);
				}
			} else {
				((MainActivity)state.host.activity).openTutorialVideo(21);
			}
			break;
		}
		/**
		 * EXPORT AS
		 */
		case 3: {
			// Unlike actions 0 and 2, prepareMenu runs before the map check here, and help mode is
			// not consulted for this branch.
			MenuContext menuContext = context;
			
			/**
			 * PREPARE MENU
			 */
			MenuContext.prepareMenu(menuContext);
			
			/**
			 * initialize variables
			 */
			AppSettings as = AppSettings.instance;
			boolean mapCreated = as.mapLoaded;
			MapState state = MapState.instance;
			if(mapCreated) {
				float width = as.screenWidth;
				float height = as.screenHeight;
				Stage stage = menuContext.stage;
				Skin skin = menuContext.skin;
				// All four buttons share one holder, so the back and bin-export listeners can
				// close this same dialog.
				ExportDialogHolder dialogHolder = new ExportDialogHolder();
				dialogHolder.dialog = new Dialog("", skin);
				dialogHolder.dialog.setBounds(0.0F, 0.0F, width, height);
				dialogHolder.dialog.setName("dialog");
				Label exportLabel = new Label(state.textBundle.get("export_as"), skin);
				Actor replicaIsland = new TextButton(state.textBundle.get("replica_island"), skin);
				Actor replicaCollisionBin = new TextButton(state.textBundle.get("replica_collision_bin"), skin);
				Actor pngFile = new TextButton(state.textBundle.get("png_file"), skin);
				Actor returnButton = new TextButton(state.textBundle.get("button_back"), skin);
				// These codes pick ExportMenuListener branches: 2 runs BinExportTask, 3 the task
				// with code 14, 0 the task with code 13, and 1 only closes the dialog.
				replicaIsland.addListener(new ExportMenuListener(dialogHolder, 2));
				replicaCollisionBin.addListener(new ExportMenuListener(dialogHolder, 3));
				pngFile.addListener(new ExportMenuListener(dialogHolder, 0));
				returnButton.addListener(new ExportMenuListener(dialogHolder, 1));
				as.exportDialogOpen = true;
				Table contentTable = dialogHolder.dialog.getContentTable();
				contentTable.center().top();
				contentTable.add(exportLabel).spaceBottom(as.scale * 100.0F);
				contentTable.row();
				contentTable.add(replicaIsland).spaceBottom(as.scale * 10.0F).minWidth(as.scale * 400.0F);
				contentTable.row();
				contentTable.add(replicaCollisionBin).spaceBottom(as.scale * 10.0F).minWidth(as.scale * 400.0F);
				contentTable.row();
				contentTable.add(pngFile).spaceBottom(as.scale * 10.0F).minWidth(as.scale * 400.0F);
				contentTable.row();
				contentTable.add(returnButton).minWidth(as.scale * 400.0F);
				stage.addActor(dialogHolder.dialog);
			} else {
				String msg = state.textBundle.get("message_create_map");
				((MainActivity)state.host.activity).showStatus(msg, false, true);
			}
			break;
		}
		// Unknown actions still reset the menu through prepareMenu but open nothing.
		default: {
			MenuContext menuContext = context;
			
			/**
			 * PREPARE MENU
			 */
			MenuContext.prepareMenu(menuContext);
			break;
		}
		}
	}
}
