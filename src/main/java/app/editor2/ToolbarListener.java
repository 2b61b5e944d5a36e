/*
 * Turns toolbar button clicks into editor actions, choosing the action by the clicked button's
 * name. Most branches read or flip flags on the shared AppSettings singleton or the MapState
 * singleton, and many first check MapEditorScreen.ensureMapLoaded. Tool buttons keep their checked
 * state in the screen's toggleStates map through MapEditorScreen.flipToggle. Undo and redo move
 * MapEdit entries between the two stacks of the shared UndoHistory. The remaining branches build
 * dialogs and add them to the screen's stage; for the settings, save and help dialogs the code
 * sets the flag it checks, so a repeated click does not add a second copy.
 */
package app.editor2;

import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import app.bytes.AppSettings;
import app.bytes.MapUtil;
import app.editor.LayerGroup;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.effects.AnimatedRegionDrawable;
import app.editor4.DialogActionListener;
import app.editor4.LayerTypeDialogListener;
import app.editor4.MapDialogs;
import app.editor4.MenuActionClickListener;
import app.editor4.MenuButtonListener;
import app.editor4.LayerOrderListener;
import app.forms.SaveProjectForm;
import app.history.UndoHistory;
import app.input.MapEditor;
import app.mapedit.CompositeTileEdit;
import app.mapedit.EditTarget;
import app.mapedit.MapEdit;
import app.mapedit.MapObjectEdit;
import app.mapedit.ShapeEdit;
import app.mapedit.TileEdit;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.cysato.app.android.MainActivity;

import java.util.Iterator;
import java.util.Stack;

// Listener for toolbar button clicks; dispatches to toggle handling and UI actions for the map editor
public final class ToolbarListener extends ChangeListener {

    /**
     * Screen whose stage, skin, textures, button map and toggle map every branch below reads; set
     * once in the constructor and never replaced.
     */
    public final MapEditorScreen screen;

    public ToolbarListener(MapEditorScreen screen) {
        this.screen = screen;
    }

    /**
     * Called for every button this listener is attached to. The cast to ImageButton means only
     * image buttons may carry this listener. A name that matches no case falls to default and does
     * nothing.
     */
    @Override
    public final void changed(ChangeEvent event, Actor actor) {
        final ImageButton button = (ImageButton) actor;
        MapEditorScreen handler = this.screen;
        MapState global = MapState.instance;
        String buttonName = button.getName();
        ArrayMap<String, ImageButton> buttonsByName = handler.buttonsByName;
        ArrayMap<String, Boolean> toggleStates = handler.toggleStates;
        Stage stage = handler.stage;

        // Cases 1 and 5 return when no map is loaded, while the other guarded cases break; both
        // end the call with nothing done.
        switch (buttonName) {
            case "1":
                if (!MapEditorScreen.ensureMapLoaded()) return;
                setShowGrid(button, toggleStates);
                break;

            // The flag is only raised here, never cleared. A click while it is already true leaves
            // it unchanged, so clicks made before it is cleared count as one request.
            case "2": {
                AppSettings settings = AppSettings.instance;
                if (!settings.flipVerticalRequested) {
                    settings.flipVerticalRequested = true;
                }
                break;
            }

            case "3": {
                AppSettings settings = AppSettings.instance;
                if (!settings.flipHorizontalRequested) {
                    settings.flipHorizontalRequested = true;
                }
                break;
            }

            // Only a current layer whose layerType is 1 accepts this tool. The null check runs
            // first, so an empty or out-of-range current index does nothing, and the map-loaded
            // check runs last.
            case "4": {
                LayerGroup layers = global.layerGroup;
                ObjectTileLayer activeLayer = layers.getLayer(layers.currentIndex);
                if (activeLayer != null && activeLayer.layerType == 1 && MapEditorScreen.ensureMapLoaded()) {
                    setFillTool(button, toggleStates);
                }
                break;
            }

            case "5":
                if (!MapEditorScreen.ensureMapLoaded()) return;
                setDeleteTool(button, toggleStates);
                break;

            case "6":
                // The tileset menu opens only if no tileset dialog is already open. That flag is
                // read here but not set in this listener.
                if (MapEditorScreen.ensureMapLoaded() && !AppSettings.instance.tilesetDialogOpen) {
                    Vector2 position = new Vector2(0, 0);
                    MapDialogs dialogFactory = MapDialogs.instance;
                    Skin skin = this.screen.skin;
                    Dialog dialog = dialogFactory.createTilesetMenu(
                        position,
                        AppSettings.instance.screenWidth,
                        AppSettings.instance.screenHeight,
                        skin,
                        this.screen.infoLabel
                    );
                    // infoDialog is overwritten with whatever the factory returns, null included;
                    // only a non-null dialog is added to the stage.
                    this.screen.infoDialog = dialog;
                    if (dialog != null) {
                        stage.addActor(dialog);
                    }
                }
                break;

            case "7": {
                // shrink() trims the backing arrays to the current size. The size test then
                // decides between toggling the tileset view and reporting that no tileset has been
                // added.
                ArrayMap tilesets = global.tilesets.regions;
                tilesets.shrink();
                if (tilesets.size > 0) {
                    // XOR with true flips the flag: with two tilesets loaded, a hidden view
                    // becomes visible and a visible one becomes hidden.
                    AppSettings.instance.showTileset ^= true;
                    break;
                }
                // With no tilesets the view is forced off, even if it was on, before the status
                // message is shown.
                AppSettings.instance.showTileset = false;
                ((MainActivity) global.host.activity).showStatus(
                    global.textBundle.get("message_not_added_tileset"),
                    false,
                    true
                );
                break;
            }

            case "8": {
                AppSettings settings = AppSettings.instance;
                // Vertex editing blocks the layers dialog and shows a message instead. Outside
                // vertex editing the dialog opens only with a loaded map and no dialog already
                // open, since openSettingsDialog sets dialogOpen.
                if (!settings.vertexEditing) {
                    if (MapEditorScreen.ensureMapLoaded() && !settings.dialogOpen) {
                        openSettingsDialog(handler, global);
                    }
                    break;
                }
                ((MainActivity) global.host.activity).showStatus(
                    global.textBundle.get("message_exit_vertex_edit_mode"),
                    false,
                    true
                );
                break;
            }

            case "9": {
                AppSettings settings = AppSettings.instance;
                if (!settings.menuOpen) {
                    float height = settings.screenHeight;
                    // The background menu is placed at the stage origin and sized to the full
                    // screen. It is skipped while menuOpen is set, which this listener reads but
                    // does not set.
                    stage.addActor(MapDialogs.instance.createBackgroundMenu(
                        0, height - height, settings.screenWidth, height, handler.skin, stage));
                }
                break;
            }

            case "10":
                if (MapEditorScreen.ensureMapLoaded()) {
                    AppSettings settings = AppSettings.instance;
                    // Vertex editing or an already open save form blocks a second form.
                    // saveProjectOpen is set before the form is built, so a repeated click in the
                    // same frame is also refused.
                    if (settings.vertexEditing || settings.saveProjectOpen) {
                        break;
                    }
                    settings.saveProjectOpen = true;
                    float width = settings.screenWidth;
                    float height = settings.screenHeight;
                    Stage formStage = handler.stage;
                    SaveProjectForm form = new SaveProjectForm(width, height, formStage, handler.skin);
                    Dialog formDialog = form.dialog;
                    Table formContent = formDialog.getContentTable();
                    // The form is laid out as three rows: title, option select, then OK and Cancel
                    // side by side. All spacing scales with settings.scale; at scale 1.5 the title
                    // gap is 150, the other gap 75 and each button at least 300 wide.
                    formContent.center().top();
                    float density = settings.scale;
                    formContent.add(form.titleLabel).colspan(3).spaceBottom(100.0f * density);
                    formContent.row();
                    float spacing = 50.0f * density;
                    formContent.add(form.optionSelect).colspan(3).spaceBottom(spacing);
                    formContent.row();
                    float buttonWidth = density * 200.0f;
                    formContent.add(form.okButton).spaceRight(spacing).minWidth(buttonWidth);
                    formContent.add(form.cancelButton).minWidth(buttonWidth);
                    formStage.addActor(formDialog);
                }
                break;

            case "11":
                if (!AppSettings.instance.openingProject) {
                    // Builds a document URI for the Downloads folder on the primary external
                    // storage provider and passes it to the activity's picker. The picker is not
                    // opened again while openingProject is set.
                    Uri downloadsUri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + Environment.DIRECTORY_DOWNLOADS);
                    MainActivity activity = (MainActivity) global.host.activity;
                    activity.openDocumentPicker(downloadsUri);
                }
                break;

            case "12":
                // helpMode is set by openHelpDialog once the dialog is on the stage, so later
                // clicks do nothing until something clears it.
                if (!AppSettings.instance.helpMode) {
                    openHelpDialog(handler, global, stage);
                }
                break;

            case "13": {
                UndoHistory history = global.history;
                Stack undoStack = history.undoStack;
                // The labelled block lets a blocked edit skip the whole undo step with one break
                // while still reaching the selection reset below. That reset runs on every path,
                // even when the stack is empty.
                undo: {
                    if (!undoStack.empty()) {
                        // Only the top entry is examined; entries below it are not searched.
                        MapEdit edit = (MapEdit) undoStack.pop();
                        Array blockedTargets = history.blockedTargets;
                        // Each blocked target is compared with the popped edit's kind by
                        // reference.
                        blockedTargets.shrink();
                        Iterator iterator = blockedTargets.iterator();
                        while (iterator.hasNext()) {
                            EditTarget target = (EditTarget) iterator.next();
                            // an edit on a blocked target goes back onto the stack untouched
                            if (edit.kind == target) {
                                // add() appends to the Stack, so the blocked edit goes back on
                                // top. Further undo clicks keep hitting it until its target leaves
                                // blockedTargets.
                                undoStack.add(edit);
                                break undo;
                            }
                        }
                        // A copy for the redo stack is made by concrete type while the popped edit
                        // is still intact, because undo() and release() run on it afterwards. An
                        // edit of none of these four types is still undone, but nothing is pushed
                        // to redo.
                        if (edit instanceof TileEdit) {
                            history.pushRedo(MapUtil.copyTileEdit((TileEdit) edit));
                        } else if (edit instanceof CompositeTileEdit) {
                            history.pushRedo(MapUtil.copyTileGrid((CompositeTileEdit) edit));
                        } else if (edit instanceof ShapeEdit) {
                            ShapeEdit shapeEdit = (ShapeEdit) edit;
                            history.pushRedo(MapUtil.copyShape(shapeEdit));
                        } else if (edit instanceof MapObjectEdit) {
                            System.gc();
                            history.pushRedo(MapUtil.toggleWrapperType((MapObjectEdit) edit));
                        }
                        // The edit is reverted, then released, then the renderers are told to
                        // refresh. After release() the popped object is not used again; only its
                        // copy stays in history.
                        edit.undo();
                        edit.release();
                        global.editor.notifyRenderers(1, false);
                    }
                }
                MapEditor mapEditor = global.editor;
                if (mapEditor != null) {
                    mapEditor.resetSelection();
                }
                break;
            }

            case "14": {
                UndoHistory history = global.history;
                Stack redoStack = history.redoStack;
                // Mirrors the undo branch with the stacks swapped. The top redo entry is checked
                // against blockedTargets; if it is not blocked, a typed copy goes onto the undo
                // stack, then the entry's own undo() applies it, and the entry is released.
                redo: {
                    if (!redoStack.empty()) {
                        MapEdit edit = (MapEdit) redoStack.pop();
                        Array blockedTargets = history.blockedTargets;
                        blockedTargets.shrink();
                        Iterator iterator = blockedTargets.iterator();
                        while (iterator.hasNext()) {
                            EditTarget target = (EditTarget) iterator.next();
                            // an edit on a blocked target goes back onto the stack untouched
                            if (edit.kind == target) {
                                // The blocked entry returns to the top of the redo stack, so redo
                                // stays stuck on it while its target is blocked.
                                redoStack.add(edit);
                                break redo;
                            }
                        }
                        if (edit instanceof TileEdit) {
                            history.pushUndo(MapUtil.copyTileEdit((TileEdit) edit));
                        } else if (edit instanceof CompositeTileEdit) {
                            history.pushUndo(MapUtil.copyTileGrid((CompositeTileEdit) edit));
                        } else if (edit instanceof ShapeEdit) {
                            ShapeEdit shapeEdit = (ShapeEdit) edit;
                            history.pushUndo(MapUtil.copyShape(shapeEdit));
                        } else if (edit instanceof MapObjectEdit) {
                            System.gc();
                            history.pushUndo(MapUtil.toggleWrapperType((MapObjectEdit) edit));
                        }
                        // The redo stack holds entries whose undo() applies the redone state, so
                        // undo(), not a separate redo method, is called here.
                        edit.undo();
                        edit.release();
                        global.editor.notifyRenderers(1, false);
                    }
                }
                MapEditor mapEditor = global.editor;
                if (mapEditor != null) {
                    mapEditor.resetSelection();
                }
                break;
            }

            case "15": {
                // The side pane is looked up by actor name. The shown flag is cleared only when
                // the pane was actually found and removed, so a second click is a no-op.
                Actor leftPane = handler.findActor("28");
                if (leftPane != null) {
                    leftPane.remove();
                    AppSettings.instance.leftPaneShown = false;
                }
                break;
            }

            case "16": {
                Actor rightPane = handler.findActor("29");
                if (rightPane != null) {
                    rightPane.remove();
                    AppSettings.instance.rightPaneShown = false;
                }
                break;
            }

            case "17": {
                ObjectTileLayer activeLayer = global.layerGroup.getLayer(global.layerGroup.currentIndex);
                // The same layer checks as the fill tool: only a layerType 1 current layer with a
                // loaded map can switch copy mode.
                if (activeLayer != null && activeLayer.layerType == 1 && MapEditorScreen.ensureMapLoaded()) {
                    setCopyTool(button, toggleStates);
                }
                break;
            }

            case "18": {
                ObjectTileLayer activeLayer = global.layerGroup.getLayer(global.layerGroup.currentIndex);
                if (activeLayer != null && activeLayer.layerType == 1 && MapEditorScreen.ensureMapLoaded()) {
                    setPasteTool(button, toggleStates);
                }
                break;
            }

            // Cases 19 to 25 form one exclusive group of shape and select tools. Each flips its
            // own toggle, copies the new state into its AppSettings flag and, when switched on,
            // unchecks the other toggles and clears the other six tool flags. Switching a tool off
            // clears only its own flag. None of them respond during vertex editing.
            case "19":
                if (!AppSettings.instance.vertexEditing) {
                    ImageButton rectangleButton = buttonsByName.get("19");
                    MapEditorScreen.flipToggle(rectangleButton, toggleStates);
                    // The state is read back after flipToggle, so isActive is the new state. For
                    // example, clicking an unchecked rectangle button gives true.
                    Boolean isActive = toggleStates.get(rectangleButton.getName());
                    AppSettings.instance.rectangleTool = isActive;
                    if (isActive) {
                        handler.uncheckOtherToggles(rectangleButton);
                        AppSettings.instance.bucketTool = false;
                        AppSettings.instance.moveVertexTool = false;
                        AppSettings.instance.ellipseTool = false;
                        AppSettings.instance.polygonTool = false;
                        AppSettings.instance.polylineTool = false;
                        AppSettings.instance.selectTool = false;
                    }
                }
                break;

            case "20":
                if (!AppSettings.instance.vertexEditing) {
                    ImageButton ellipseButton = buttonsByName.get("20");
                    MapEditorScreen.flipToggle(ellipseButton, toggleStates);
                    Boolean isActive = toggleStates.get(ellipseButton.getName());
                    AppSettings.instance.ellipseTool = isActive;
                    if (isActive) {
                        handler.uncheckOtherToggles(ellipseButton);
                        AppSettings.instance.bucketTool = false;
                        AppSettings.instance.moveVertexTool = false;
                        AppSettings.instance.rectangleTool = false;
                        AppSettings.instance.polygonTool = false;
                        AppSettings.instance.polylineTool = false;
                        AppSettings.instance.selectTool = false;
                    }
                }
                break;

            case "21":
                if (!AppSettings.instance.vertexEditing) {
                    ImageButton polygonButton = buttonsByName.get("21");
                    MapEditorScreen.flipToggle(polygonButton, toggleStates);
                    Boolean isActive = toggleStates.get(polygonButton.getName());
                    AppSettings.instance.polygonTool = isActive;
                    if (isActive) {
                        handler.uncheckOtherToggles(polygonButton);
                        AppSettings.instance.bucketTool = false;
                        AppSettings.instance.moveVertexTool = false;
                        AppSettings.instance.ellipseTool = false;
                        AppSettings.instance.rectangleTool = false;
                        AppSettings.instance.polylineTool = false;
                        AppSettings.instance.selectTool = false;
                    }
                }
                break;

            case "22":
                if (!AppSettings.instance.vertexEditing) {
                    ImageButton polylineButton = buttonsByName.get("22");
                    MapEditorScreen.flipToggle(polylineButton, toggleStates);
                    Boolean isActive = toggleStates.get(polylineButton.getName());
                    AppSettings.instance.polylineTool = isActive;
                    if (isActive) {
                        handler.uncheckOtherToggles(polylineButton);
                        AppSettings.instance.bucketTool = false;
                        AppSettings.instance.moveVertexTool = false;
                        AppSettings.instance.ellipseTool = false;
                        AppSettings.instance.polygonTool = false;
                        AppSettings.instance.rectangleTool = false;
                        AppSettings.instance.selectTool = false;
                    }
                }
                break;

            case "23":
                if (!AppSettings.instance.vertexEditing) {
                    ImageButton moveVertexButton = buttonsByName.get("23");
                    MapEditorScreen.flipToggle(moveVertexButton, toggleStates);
                    Boolean isActive = toggleStates.get(moveVertexButton.getName());
                    AppSettings.instance.moveVertexTool = isActive;
                    if (isActive) {
                        handler.uncheckOtherToggles(moveVertexButton);
                        AppSettings.instance.bucketTool = false;
                        AppSettings.instance.rectangleTool = false;
                        AppSettings.instance.ellipseTool = false;
                        AppSettings.instance.polygonTool = false;
                        AppSettings.instance.polylineTool = false;
                        AppSettings.instance.selectTool = false;
                    }
                }
                break;

            case "24":
                // Selection additionally cannot change while a text dialog is open.
                if (!AppSettings.instance.vertexEditing && !AppSettings.instance.textDialogOpen) {
                    ImageButton selectButton = buttonsByName.get("24");
                    MapEditorScreen.flipToggle(selectButton, toggleStates);
                    Boolean isActive = toggleStates.get(selectButton.getName());
                    AppSettings.instance.selectTool = isActive;
                    if (isActive) {
                        handler.uncheckOtherToggles(selectButton);
                        AppSettings.instance.bucketTool = false;
                        AppSettings.instance.rectangleTool = false;
                        AppSettings.instance.ellipseTool = false;
                        AppSettings.instance.polygonTool = false;
                        AppSettings.instance.polylineTool = false;
                        AppSettings.instance.moveVertexTool = false;
                    }
                }
                break;

            case "25":
                if (!AppSettings.instance.vertexEditing) {
                    ImageButton bucketButton = buttonsByName.get("25");
                    MapEditorScreen.flipToggle(bucketButton, toggleStates);
                    Boolean isActive = toggleStates.get(bucketButton.getName());
                    AppSettings.instance.bucketTool = isActive;
                    if (isActive) {
                        handler.uncheckOtherToggles(bucketButton);
                        AppSettings.instance.rectangleTool = false;
                        AppSettings.instance.moveVertexTool = false;
                        AppSettings.instance.ellipseTool = false;
                        AppSettings.instance.polygonTool = false;
                        AppSettings.instance.polylineTool = false;
                        AppSettings.instance.selectTool = false;
                    }
                }
                break;

            case "26": {
                // Recentering is skipped when no editor exists yet.
                MapEditor mapEditor = global.editor;
                if (mapEditor != null) {
                    mapEditor.centerView();
                }
                break;
            }

            case "27": {
                AppSettings settings = AppSettings.instance;
                // The minimap toggles with no map-loaded check. The flag and the button state flip
                // together, so they stay in step only if nothing else changes either one alone.
                settings.minimapVisible = !settings.minimapVisible;
                MapEditorScreen.flipToggle(button, toggleStates);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Flips the grid flag and the button's checked state together, so the two stay in step while
     * this is the only path changing them.
     */
    private void setShowGrid(ImageButton button, ArrayMap<String, Boolean> toggleStates) {
        AppSettings.instance.showGrid = !AppSettings.instance.showGrid;
        MapEditorScreen.flipToggle(button, toggleStates);
    }

    /**
     * The fill, erase, copy and paste modes share one pattern. The mode's own flag is flipped
     * first, and its new value goes to suspendStampTool. The other three toggles are reset, then
     * this button flips. A status message shows only when the mode was switched on, so switching
     * it off is silent.
     */
    private void setFillTool(ImageButton button, ArrayMap<String, Boolean> toggleStates) {
        AppSettings.instance.fillToolOn = !AppSettings.instance.fillToolOn;
        MapEditorScreen.suspendStampTool(AppSettings.instance.fillToolOn);
        this.screen.resetEraseToggle();
        this.screen.resetCopyToggle();
        this.screen.resetPasteToggle();
        MapEditorScreen.flipToggle(button, toggleStates);
        if (AppSettings.instance.fillToolOn) {
            MapState global = MapState.instance;
            ((MainActivity) global.host.activity).showStatus(
                global.textBundle.get("fill_tool"),
                false,
                false
            );
        }
    }

    /**
     * Erase mode can be entered on any layer type, unlike fill, copy and paste, whose callers
     * require layerType 1.
     */
    private void setDeleteTool(ImageButton button, ArrayMap<String, Boolean> toggleStates) {
        AppSettings.instance.eraseMode = !AppSettings.instance.eraseMode;
        MapEditorScreen.suspendStampTool(AppSettings.instance.eraseMode);
        this.screen.resetCopyToggle();
        this.screen.resetPasteToggle();
        this.screen.resetFillToggle();
        MapEditorScreen.flipToggle(button, toggleStates);
        if (AppSettings.instance.eraseMode) {
            MapState global = MapState.instance;
            ((MainActivity) global.host.activity).showStatus(
                global.textBundle.get("erase_tool"),
                false,
                false
            );
        }
    }

    private void setCopyTool(ImageButton button, ArrayMap<String, Boolean> toggleStates) {
        AppSettings.instance.copyToolOn = !AppSettings.instance.copyToolOn;
        MapEditorScreen.suspendStampTool(AppSettings.instance.copyToolOn);
        this.screen.resetEraseToggle();
        this.screen.resetPasteToggle();
        this.screen.resetFillToggle();
        MapEditorScreen.flipToggle(button, toggleStates);
        if (AppSettings.instance.copyToolOn) {
            MapState global = MapState.instance;
            ((MainActivity) global.host.activity).showStatus(
                global.textBundle.get("copy_tool"),
                false,
                false
            );
        }
    }

    private void setPasteTool(ImageButton button, ArrayMap<String, Boolean> toggleStates) {
        AppSettings.instance.pasteToolOn = !AppSettings.instance.pasteToolOn;
        MapEditorScreen.suspendStampTool(AppSettings.instance.pasteToolOn);
        this.screen.resetEraseToggle();
        this.screen.resetCopyToggle();
        this.screen.resetFillToggle();
        MapEditorScreen.flipToggle(button, toggleStates);
        if (AppSettings.instance.pasteToolOn) {
            MapState global = MapState.instance;
            ((MainActivity) global.host.activity).showStatus(
                global.textBundle.get("paste_tool"),
                false,
                false
            );
        }
    }

    /**
     * Builds the layers dialog: a scrollable table of layer rows with visibility and lock icons,
     * plus buttons to move, add or remove layers and to close. dialogOpen is set before any widget
     * is built, and the dialog is added to the stage as the last step.
     */
    private void openSettingsDialog(MapEditorScreen handler, MapState global) {
        int screenWidth = AppSettings.instance.screenWidth;
        int screenHeight = AppSettings.instance.screenHeight;
        int dialogHeight;
        int dialogWidth;
        // Narrow screens get a fixed 480 by 320 dialog; wider ones get a full-screen dialog.
        // Offsets use integer division before conversion to float: a 600 by 400 screen gives x =
        // 300 - 240 = 60 and y = 200 - 160 = 40, while full-screen sizes always give 0.
        if (screenWidth < 700) {
            dialogHeight = 320;
            dialogWidth = 480;
        } else {
            dialogHeight = screenHeight;
            dialogWidth = screenWidth;
        }
        float offsetX = (screenWidth / 2) - (dialogWidth / 2);
        float offsetY = (screenHeight / 2) - (dialogHeight / 2);
        Vector2 position = new Vector2(offsetX, offsetY);
        MapDialogs dialogFactory = MapDialogs.instance;
        Skin skin = handler.skin;
        Stage stage = handler.stage;
        Texture eyeOpened = handler.eyeOpenedTexture;
        Texture eyeClosed = handler.eyeClosedTexture;
        Texture layerLock = handler.layerLockTexture;
        Texture layerUnlock = handler.layerUnlockTexture;
        // Each move button has two frames: the first for its normal state, the second for its
        // pressed state and the second animation frame.
        TextureRegion[] moveUpRegions = {
            new TextureRegion(handler.moveUpUpTexture),
            new TextureRegion(handler.moveUpDownTexture)
        };
        TextureRegion[] moveDownRegions = {
            new TextureRegion(handler.moveDownUpTexture),
            new TextureRegion(handler.moveDownDownTexture)
        };
        AppSettings.instance.dialogOpen = true;
        Dialog dialog = new Dialog("", skin);
        dialog.setName("dialog");
        dialog.setSize(dialogWidth, dialogHeight);
        dialog.setPosition(position.x, position.y);
        TextureRegion eyeOpenedRegion = new TextureRegion(eyeOpened);
        TextureRegion eyeClosedRegion = new TextureRegion(eyeClosed);
        TextureRegion layerLockRegion = new TextureRegion(layerLock);
        TextureRegion layerUnlockRegion = new TextureRegion(layerUnlock);
        // The visibility and lock regions built here are reused by the layer table and by every
        // listener below, so rows rebuilt later use the same images.
        Table layerRowsTable = dialogFactory.buildLayerTable(
            global.layerGroup,
            skin,
            this.screen.stage,
            eyeOpenedRegion,
            eyeClosedRegion,
            layerLockRegion,
            layerUnlockRegion
        );
        // scrollContent wraps the layer table and is handed to the add, remove and move listeners,
        // which all receive this same table.
        Table scrollContent = new Table();
        scrollContent.add(layerRowsTable);
        ScrollPane scrollPane = new ScrollPane(scrollContent, skin);
        scrollPane.setupFadeScrollBars(0.2f, 0.0f);
        scrollPane.setFlingTime(0.1f);
        TextButton okButton = new TextButton(global.textBundle.get("button_ok"), skin);
        // The OK button closes through DialogActionListener with code 1; what that code does lies
        // in the listener.
        okButton.addListener(new DialogActionListener(dialog, 1));
        TextButton addButton = new TextButton(global.textBundle.get("button_add"), skin);
        addButton.addListener(
            new LayerTypeDialogListener(
                dialogFactory,
                stage,
                position,
                dialogWidth,
                dialogHeight,
                eyeOpenedRegion,
                eyeClosedRegion,
                layerLockRegion,
                layerUnlockRegion,
                scrollContent,
                skin
            )
        );
        TextButton removeButton = new TextButton(global.textBundle.get("button_remove"), skin);
        // The remove button shares LayerOrderListener with the move buttons. They differ only in
        // the final argument: 0 here, 1 for move up, 2 for move down.
        removeButton.addListener(
            new LayerOrderListener(
                dialogFactory,
                skin,
                stage,
                eyeOpenedRegion,
                eyeClosedRegion,
                layerLockRegion,
                layerUnlockRegion,
                scrollContent,
                0
            )
        );
        ImageButton.ImageButtonStyle moveUpStyle = new ImageButton.ImageButtonStyle();
        ImageButton.ImageButtonStyle moveDownStyle = new ImageButton.ImageButtonStyle();
        // The animated drawable takes its size from the first frame, so both frames are assumed to
        // share that size.
        AnimatedRegionDrawable drawableUp = new AnimatedRegionDrawable(
            moveUpRegions[0].getRegionWidth(),
            moveUpRegions[0].getRegionHeight()
        );
        drawableUp.addFrame(moveUpRegions[0]);
        drawableUp.addFrame(moveUpRegions[1]);
        AnimatedRegionDrawable drawableDown = new AnimatedRegionDrawable(
            moveDownRegions[0].getRegionWidth(),
            moveDownRegions[0].getRegionHeight()
        );
        drawableDown.addFrame(moveDownRegions[0]);
        drawableDown.addFrame(moveDownRegions[1]);
        // During a started tutorial the normal state cycles both frames, presumably to draw
        // attention; otherwise it shows the first frame only. The pressed state is always the
        // second frame.
        if (AppSettings.instance.tutorialStarted) {
            moveUpStyle.up = drawableUp;
            moveDownStyle.up = drawableDown;
        } else {
            moveUpStyle.up = new TextureRegionDrawable(moveUpRegions[0]);
            moveDownStyle.up = new TextureRegionDrawable(moveDownRegions[0]);
        }
        moveUpStyle.down = new TextureRegionDrawable(moveUpRegions[1]);
        moveDownStyle.down = new TextureRegionDrawable(moveDownRegions[1]);
        ImageButton moveUpButton = new ImageButton(moveUpStyle);
        moveUpButton.setName("bmu");
        MapEditorScreen.addWord(moveUpButton, "tool_move_up", skin);
        ImageButton moveDownButton = new ImageButton(moveDownStyle);
        moveDownButton.setName("bmd");
        MapEditorScreen.addWord(moveDownButton, "tool_move_down", skin);
        moveUpButton.addListener(
            new LayerOrderListener(
                dialogFactory,
                skin,
                stage,
                eyeOpenedRegion,
                eyeClosedRegion,
                layerLockRegion,
                layerUnlockRegion,
                scrollContent,
                1
            )
        );
        moveDownButton.addListener(
            new LayerOrderListener(
                dialogFactory,
                skin,
                stage,
                eyeOpenedRegion,
                eyeClosedRegion,
                layerLockRegion,
                layerUnlockRegion,
                scrollContent,
                2
            )
        );
        Table controlsTable = new Table();
        // Spacing scales with MapDialogs.uiScale; at uiScale 2 the padding is 64 and the add,
        // remove and OK buttons are at least 300 wide.
        float padding = 32.0f * MapDialogs.uiScale;
        controlsTable.padTop(padding).padBottom(padding);
        controlsTable.add(moveUpButton).spaceRight(padding);
        controlsTable.add(moveDownButton).spaceRight(padding);
        controlsTable.add(addButton).spaceRight(padding).minWidth(150.0f * MapDialogs.uiScale);
        controlsTable.add(removeButton).spaceRight(padding).minWidth(150.0f * MapDialogs.uiScale);
        controlsTable.add(okButton).minWidth(150.0f * MapDialogs.uiScale);
        Table contentTable = dialog.getContentTable();
        // The content has three rows: the layers caption, the scroll pane, then the controls. The
        // caption and scroll pane span two columns.
        contentTable.top().padTop(10.0f * MapDialogs.uiScale);
        contentTable.add(new Label(global.textBundle.get("layers"), skin)).colspan(2);
        contentTable.row();
        contentTable.add(scrollPane).colspan(2);
        contentTable.row();
        contentTable.add(controlsTable);
        stage.addActor(dialog);
    }

    /**
     * Builds the help dialog: one row per toolbar icon, paired with the label at the same index.
     * Its size and position use the same narrow or full-screen rule as the layers dialog.
     * helpDialogActive is set at the start and helpMode once the dialog is on the stage.
     */
    private void openHelpDialog(MapEditorScreen handler, MapState global, Stage stage) {
        int screenWidth = AppSettings.instance.screenWidth;
        int screenHeight = AppSettings.instance.screenHeight;
        int dialogHeight;
        int dialogWidth;
        if (screenWidth < 700) {
            dialogHeight = 320;
            dialogWidth = 480;
        } else {
            dialogHeight = screenHeight;
            dialogWidth = screenWidth;
        }
        float offsetX = (screenWidth / 2) - (dialogWidth / 2);
        float offsetY = (screenHeight / 2) - (dialogHeight / 2);
        // Icons are gathered from the left toolbar regions first, then the right ones. This order
        // decides which label each icon is paired with.
        Array<TextureRegion> iconRegions = new Array<>();
        ArrayMap.Values toolbarValues = handler.leftToolRegions.values();
        while (toolbarValues.hasNext()) {
            iconRegions.add((TextureRegion) toolbarValues.next());
        }
        ArrayMap.Values menuValues = handler.rightToolRegions.values();
        while (menuValues.hasNext()) {
            iconRegions.add((TextureRegion) menuValues.next());
        }
        MapDialogs dialogFactory = MapDialogs.instance;
        Skin skin = handler.skin;
        AppSettings.instance.helpDialogActive = true;
        iconRegions.shrink();
        Dialog dialog = new Dialog("", skin);
        dialog.setName("dialog");
        dialog.setSize(dialogWidth, dialogHeight);
        dialog.setPosition(offsetX, offsetY);
        // Labels are matched to icons by index, so their order must follow the order in which the
        // icons are gathered above.
        String[] labels = {global.textBundle.get("help"), global.textBundle.get("main_menu"),
                global.textBundle.get("show_layers"), global.textBundle.get("show_grid"),
                global.textBundle.get("select_tile_region"), global.textBundle.get("paste_tiles"),
                global.textBundle.get("tileset_menu"), global.textBundle.get("save_project"),
                global.textBundle.get("load_project"), global.textBundle.get("hide_menu"),
                global.textBundle.get("erase_tile"), global.textBundle.get("fill"),
                global.textBundle.get("show_tileset"), global.textBundle.get("show_minimap"),
                global.textBundle.get("undo"), global.textBundle.get("redo"),
                global.textBundle.get("flip_horizontally"), global.textBundle.get("flip_vertically"),
                global.textBundle.get("recenter"), global.textBundle.get("hide_menu")};
        TextButton tutorialsButton = new TextButton(global.textBundle.get("button_tutorials"), skin);
        tutorialsButton.addListener(new MenuButtonListener(stage, skin, dialog));
        Array<Image> icons = new Array<>();
        Iterator<TextureRegion> iterator = iconRegions.iterator();
        while (iterator.hasNext()) {
            TextureRegion region = iterator.next();
            TextureRegionDrawable drawable = new TextureRegionDrawable(region);
            icons.add(new Image(drawable));
        }
        Table entriesTable = new Table(skin);
        icons.shrink();
        int size = icons.size;
        for (int i = 0; i < size; i++) {
            Image icon = icons.get(i);
            // the first row is a plain caption, the others open the matching help entry
            Actor entry;
            if (i != 0) {
                entry = new TextButton(labels[i], skin);
                entry.addListener(new MenuActionClickListener(dialogFactory, labels, skin, stage, 2));
            } else {
                entry = new Label(labels[i], skin);
            }
            // Each pass starts a new row, so every icon and its label share one row with right
            // padding scaled by uiScale.
            entriesTable.row().padRight(MapDialogs.uiScale * 20.0f);
            entriesTable.add(icon);
            entriesTable.add(entry).left();
        }
        float uiScale = MapDialogs.uiScale;
        TextButton backButton = new TextButton(global.textBundle.get("button_back"), skin);
        // The back button closes through DialogActionListener with code 12; the tutorials button
        // passes the dialog to MenuButtonListener.
        backButton.addListener(new DialogActionListener(dialog, 12));
        Table buttonTable = dialog.getButtonTable();
        float buttonWidth = uiScale * 150.0f;
        buttonTable.add(backButton).minWidth(buttonWidth).spaceRight(uiScale * 32.0f);
        buttonTable.add(tutorialsButton).minWidth(buttonWidth);
        ScrollPane scrollPane = new ScrollPane(entriesTable, skin);
        scrollPane.setupFadeScrollBars(0.2f, 0.0f);
        scrollPane.setFlingTime(0.1f);
        // The entries table sits in a scroll pane with the same fade and fling settings as the
        // layers dialog, so long help lists scroll within the dialog's fixed size.
        dialog.getContentTable().add(scrollPane).left();
        dialog.padTop(dialog.getPadTop());
        stage.addActor(dialog);
        AppSettings.instance.helpMode = true;
    }
}
