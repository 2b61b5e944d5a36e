/*
 * Routes raw libGDX key and touch events for the map editor screen among the scene2d stage, the
 * map editor's input handler and the tileset palette's controller. The choice depends on flags in
 * AppSettings.instance and on the screen's bounding rectangles. Each handler hands the event to
 * screen.stage last and returns true. Back or Escape closes open dialogs or the tileset, or opens
 * an exit confirmation. Drag routing runs while holding screen.lock.
 */
package app.editor2;

import app.bytes.AppSettings;
import app.bytes.MapUtil;
import app.editor.MapState;
import app.editor4.DialogActionListener;
import app.editor4.MapDialogs;
import app.editor4.MenuClickListener;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public final class TouchInputHandler extends InputAdapter {
    public final MapEditorScreen screen;
    /**
     * Written with the raw screen coordinates on each touchDown; nothing shown here reads it.
     */
    public final Vector2 touchPoint = new Vector2();

    public TouchInputHandler(MapEditorScreen screen) {
        this.screen = screen;
    }

    /**
     * True when the point lies in any always-checked control rectangle, or in a conditional one
     * whose flag is set. It is also true whenever the tileset dialog is open, wherever the point
     * is. MapState.instance.palette is read unconditionally, so it must be non-null.
     */
    public final boolean isOverUi(float x, float y) {
        Rectangle paletteBounds = MapState.instance.palette.visibleBounds;
        return MapUtil.containsPoint(screen.menuLeftBounds, x, y)
                || MapUtil.containsPoint(screen.menuRightBounds, x, y)
                || MapUtil.containsPoint(screen.tileButtonsBounds, x, y)
                || MapUtil.containsPoint(screen.layerSingleBounds, x, y)
                || MapUtil.containsPoint(screen.layerVisibleBounds, x, y)
                || MapUtil.containsPoint(screen.lockBounds, x, y)
                || MapUtil.containsPoint(screen.tileBounds, x, y)
                || (AppSettings.instance.tilesetPanelVisible && MapUtil.containsPoint(screen.scrollBounds, x, y))
                || (AppSettings.instance.toolbarLocked && MapUtil.containsPoint(screen.toolbarBounds, x, y))
                || (AppSettings.instance.showTileset && MapUtil.containsPoint(paletteBounds, x, y))
                || AppSettings.instance.tilesetDialogOpen;
    }

    @Override
    public final boolean keyDown(int keycode) {
        // Key presses and typed characters go only to the stage; the map and palette never see
        // them.
        screen.stage.keyDown(keycode);
        return true;
    }

    @Override
    public final boolean keyTyped(char character) {
        screen.stage.keyTyped(character);
        return true;
    }

    @Override
    public final boolean keyUp(int keycode) {
        if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
            AppSettings settings = AppSettings.instance;
            // exitDialogOpen and backgroundOpen are absent here. While the exit dialog shows, Back
            // falls to the else branch, where the exitDialogOpen check stops a second dialog.
            if (settings.menuOpen
                    || settings.propertiesDialogOpen || settings.newMapDialogOpen || settings.resizeDialogOpen || settings.exportDialogOpen
                    || settings.toolsDialogOpen || settings.mirrorDialogOpen || settings.randomMapDialogOpen || settings.saveProjectOpen
                    || settings.replaceDialogOpen || settings.tilesetPropertiesOpen || settings.animationOpen || settings.helpDialogActive
                    || settings.textOpen
                    || settings.dialogOpen
                    || settings.settingsOpen
                    || settings.objectDialogOpen) {
                // toArray copies the actors, so removing dialogs inside the loop does not disturb
                // the iteration.
                for (Actor actor : screen.stage.getActors().toArray()) {
                    String name = actor.getName();
                    if (name != null && name.equals("dialog")) {
                        Dialog dialog = (Dialog) actor;
                        dialog.setVisible(false);
                        dialog.hide();
                        dialog.remove();

                        // Only the first group whose flag is set is cleared per removed dialog.
                        // With menuOpen and textOpen both set and a single dialog actor, only
                        // menuOpen is cleared.
                        if (settings.menuOpen) {
                            settings.menuOpen = false;
                        } else if (settings.propertiesDialogOpen || settings.newMapDialogOpen || settings.resizeDialogOpen || settings.exportDialogOpen) {
                            settings.propertiesDialogOpen = settings.newMapDialogOpen = settings.resizeDialogOpen = settings.exportDialogOpen = false;
                        } else if (settings.toolsDialogOpen || settings.mirrorDialogOpen || settings.randomMapDialogOpen || settings.saveProjectOpen) {
                            settings.toolsDialogOpen = settings.mirrorDialogOpen = settings.randomMapDialogOpen = settings.saveProjectOpen = false;
                        } else if (settings.replaceDialogOpen || settings.tilesetPropertiesOpen || settings.animationOpen || settings.helpDialogActive) {
                            // Clearing the help group also clears helpMode, which the open check
                            // does not test.
                            settings.replaceDialogOpen = settings.tilesetPropertiesOpen = settings.animationOpen = settings.helpDialogActive = settings.helpMode = false;
                        } else if (settings.textOpen) {
                            settings.textOpen = false;
                        } else if (settings.dialogOpen) {
                            settings.dialogOpen = false;
                        } else if (settings.settingsOpen) {
                            settings.settingsOpen = false;
                        } else if (settings.objectDialogOpen) {
                            settings.objectDialogOpen = false;
                        }
                    }
                }
            } else {
                // The first Back with the tileset shown only hides it; a later Back can then open
                // the exit dialog.
                if (settings.showTileset) {
                    settings.showTileset = false;
                } else if (!settings.exitDialogOpen && !settings.dialogPending) {
                    int width = settings.dialogWidth;
                    int height = settings.dialogHeight;
                    Skin skin = screen.skin;

                    // Set before the dialog is built, so repeated Back presses cannot stack exit
                    // dialogs.
                    settings.exitDialogOpen = true;

                    Dialog dialog = new Dialog("", skin);
                    // This name is what the removal loop above matches, so Back can also close the
                    // exit dialog.
                    dialog.setName("dialog");
                    dialog.setSize(width, height);
                    dialog.setPosition(0, 0);

                    MapState state = MapState.instance;
                    Label titleLabel = new Label(state.textBundle.get("exit"), skin);
                    Label messageLabel = new Label(state.textBundle.get("exit_message"), skin);

                    TextButton yesButton = new TextButton(state.textBundle.get("yes"), skin);
                    // Yes goes to MenuClickListener with code 3; No uses DialogActionListener
                    // bound to this dialog with code 11.
                    yesButton.addListener(new MenuClickListener(3));
                    TextButton noButton = new TextButton(state.textBundle.get("no"), skin);
                    noButton.addListener(new DialogActionListener(dialog, 11));

                    dialog.getContentTable().add(titleLabel);
                    // Spacing scales with MapDialogs.uiScale; at 1.5 this top padding is 105 and
                    // each button's minimum width is 300.
                    dialog.getContentTable().row().padTop(70 * MapDialogs.uiScale);
                    dialog.getContentTable().add(messageLabel);
                    dialog.getButtonTable().padTop(40 * MapDialogs.uiScale).padBottom(32 * MapDialogs.uiScale);
                    dialog.getButtonTable().add(yesButton).spaceRight(40 * MapDialogs.uiScale).minWidth(200 * MapDialogs.uiScale);
                    dialog.getButtonTable().add(noButton).minWidth(200 * MapDialogs.uiScale);

                    screen.stage.addActor(dialog);
                }
            }
        }

        // The stage receives the key release after any dialog handling, including Back and Escape.
        screen.stage.keyUp(keycode);
        return true;
    }

    @Override
    public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Cleared on every touch down and set again on touch up, so it is false only while a touch
        // is held.
        screen.dialogVisible = false;

        float x = screenX;
        float y = screenY;
        touchPoint.set(x, y);

        AppSettings settings = AppSettings.instance;
        // Any open dialog, an active drag or paused input blocks map touches; the list includes
        // backgroundOpen and exitDialogOpen, unlike the one in keyUp.
        boolean controlsVisible = settings.settingsOpen
                || settings.menuOpen
                || settings.propertiesDialogOpen || settings.newMapDialogOpen || settings.resizeDialogOpen || settings.exportDialogOpen
                || settings.backgroundOpen
                || settings.toolsDialogOpen || settings.mirrorDialogOpen || settings.randomMapDialogOpen || settings.saveProjectOpen
                || settings.replaceDialogOpen || settings.tilesetPropertiesOpen || settings.animationOpen || settings.helpDialogActive
                || settings.textOpen
                || settings.dialogOpen
                || settings.exitDialogOpen
                || settings.dragging
                || settings.pauseInput;

        MapState state = MapState.instance;
        // The map gets the touch only when nothing blocks it, a map and editor exist and the point
        // is off the UI. With the tileset shown, the point must also lie outside the palette.
        if (!controlsVisible && settings.mapLoaded && state.editor != null && !isOverUi(x, y)) {
            if (!settings.showTileset) {
                state.editor.inputHandler.touchDown(screenX, screenY, pointer, button);
            } else if (!state.palette.containsScreenPoint(y, screenX)) {
                state.editor.inputHandler.touchDown(screenX, screenY, pointer, button);
            }
        }

        // The palette gets the touch unless the toolbar is locked and the point is inside
        // toolbarBounds; pauseInput blocks it outright.
        if (settings.showTileset && !settings.pauseInput) {
            if (!settings.toolbarLocked || MapUtil.containsPoint(screen.toolbarBounds, x, y)) {
                if (!settings.toolbarLocked) {
                    state.palette.controller.touchDown(screenX, screenY, pointer, button);
                }
            } else {
                state.palette.controller.touchDown(screenX, screenY, pointer, button);
            }
        }

        screen.stage.touchDown(screenX, screenY, pointer, button);
        return true;
    }

    @Override
    public final boolean touchDragged(int screenX, int screenY, int pointer) {
        // Map and palette drag routing is serialised with other holders of screen.lock; the stage
        // call below stays outside it.
        synchronized (screen.lock) {
            AppSettings settings = AppSettings.instance;
            if (settings.mapLoaded) {
                MapState state = MapState.instance;
                if (state.editor != null) {
                    // Drags over locked menus, while input is paused or over UI controls don't reach the map.
                    boolean allowed = !settings.leftPaneShown
                            || !MapUtil.containsPoint(screen.menuLeftBounds, screenX, screenY);
                    if (settings.rightPaneShown
                            && MapUtil.containsPoint(screen.menuRightBounds, screenX, screenY)) {
                        allowed = false;
                    }
                    if (settings.tilesetPanelVisible
                            && MapUtil.containsPoint(screen.scrollBounds, screenX, screenY)) {
                        allowed = false;
                    }
                    if (settings.pauseInput) {
                        allowed = false;
                    }
                    if (isOverUi(screenX, screenY)) {
                        allowed = false;
                    }

                    // Both inner branches send the drag to the map when the point is outside the
                    // palette or the tileset is hidden. A locked toolbar also excludes points
                    // inside toolbarBounds.
                    if (allowed) {
                        if (!settings.toolbarLocked) {
                            if (!state.palette.containsScreenPoint(screenY, screenX)) {
                                state.editor.inputHandler.touchDragged(screenX, screenY, pointer);
                            } else if (!settings.showTileset) {
                                state.editor.inputHandler.touchDragged(screenX, screenY, pointer);
                            }
                        } else if (!MapUtil.containsPoint(screen.toolbarBounds, screenX, screenY)) {
                            if (!state.palette.containsScreenPoint(screenY, screenX)) {
                                state.editor.inputHandler.touchDragged(screenX, screenY, pointer);
                            } else if (!settings.showTileset) {
                                state.editor.inputHandler.touchDragged(screenX, screenY, pointer);
                            }
                        }
                    }

                    // The palette drag uses the same toolbar rule as touchDown but runs only when
                    // a map and editor exist.
                    if (settings.showTileset && !settings.pauseInput) {
                        if (!settings.toolbarLocked) {
                            state.palette.controller.touchDragged(screenX, screenY, pointer);
                        } else if (!MapUtil.containsPoint(screen.toolbarBounds, screenX, screenY)) {
                            state.palette.controller.touchDragged(screenX, screenY, pointer);
                        }
                    }
                }
            }
        }

        // Every drag reaches the stage, even when map or palette routing was skipped.
        screen.stage.touchDragged(screenX, screenY, pointer);
        return true;
    }

    @Override
    public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
        screen.dialogVisible = true;

        AppSettings settings = AppSettings.instance;
        if (settings.mapLoaded) {
            MapState state = MapState.instance;
            if (state.editor != null) {
                // Unlike touchDown, no UI, dialog or pause check applies, so the editor sees every
                // release, even over controls.
                state.editor.inputHandler.touchUp(screenX, screenY, pointer, button);
            }
        }

        if (settings.showTileset) {
            // palette is dereferenced without a null check, so it must exist whenever showTileset
            // is set.
            MapState.instance.palette.controller.touchUp(screenX, screenY, pointer, button);
        }

        screen.stage.touchUp(screenX, screenY, pointer, button);
        return true;
    }
}
