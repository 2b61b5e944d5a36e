/*
 * Turns touches on the map editor into edits and camera moves. touchDown filters a touch and then
 * either grabs a polygon vertex handle, flags a locked or hidden layer, or arms a tap plus a timer
 * thread that turns a still finger into a rectangle gesture. touchDragged pans the camera, moves
 * the grabbed vertex or extends the rectangle. touchUp commits the gesture by painting, flushing,
 * tapping or pasting, then clears the shared flags for the next gesture.
 */
package app.input;

import app.editor.LayerGroup;
import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.editor.TileBounds;
import app.mapedit.CompositeTileEdit;
import app.mapedit.TileEdit;
import app.objects.PolygonObject;
import app.editor2.MapEditorScreen;
import base.BaseScreen;
import app.bytes.AppSettings;
import app.bytes.MapUtil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.cysato.app.android.MainActivity;

public final class TouchController extends InputAdapter {
	public final MapEditor editor;
	/**
	 * lockedLayerTouched becomes a status message on release unless the finger moved past
	 * dragThreshold; handleGrabbed sends drags to the vertex move and keeps them from panning.
	 */
	public boolean lockedLayerTouched, handleGrabbed;

	public float pressDuration;
	/**
	 * pendingAction means the touch is still a tap, cleared by moving past dragThreshold or by the
	 * long press; the long press sets pressed, which makes drags and release write the end corner,
	 * and panning, which stops camera pans.
	 */
	public boolean dragged, pressed, panning, pendingAction;
	public float lastZoomDistance;
	
	/**
	 * Down position of the current touch; the long-press thread compares a copy of it after
	 * sleeping, and touchUp resets it to (0, 0).
	 */
	public final Vector2 downPosition = new Vector2();
	public final Vector2 dragPosition = new Vector2();
	
	/**
	 * Drag threshold in screen pixels; with a scale of 2 it is 20.
	 */
	public final float dragThreshold = AppSettings.instance.scale * 10.0f;

	public TouchController(MapEditor editor) {
		this.editor = editor;
	}

	/**
	 * Pastes the copied cells at the touched tile, keeping their layout, when the paste tool is on
	 * and none of the listed modes is; touches over the editor screen's panels are ignored.
	 */
	public final void pickTiles(int screenX, int screenY) {
		if (!(editor.selectedCells.size > 0)) return;
		final AppSettings settings = AppSettings.instance;
		if (!settings.pasteToolOn || settings.moveVertexMode || settings.fillTool || settings.selectMode || settings.snapToGrid || settings.polygonTool || settings.rectangleTool || settings.polygonPlacing || settings.polylineTool) return;
		final MapState state = MapState.instance;
		BaseScreen screen = state.host.screen;
		
		if (screen instanceof MapEditorScreen) {
			final MapEditorScreen editorScreen = (MapEditorScreen) screen;
			final float x = screenX, y = screenY;
			// These three rectangles are tested in raw screen coordinates, with y growing
			// downward.
			if (editorScreen.leftHandleBounds.contains(x, y)
			|| editorScreen.menuRightBounds.contains(x, y)
			|| editorScreen.rightHandleBounds.contains(x, y)) return;
		
			// These bounds are checked against a flipped y coordinate
			final float flippedY = settings.screenHeight - screenY;
			if (editorScreen.menuLeftBounds.contains(x, flippedY)
			|| editorScreen.lockBounds.contains(x, flippedY)) return;
		
			Rectangle tileBounds;
			synchronized (editorScreen.lock) {
				tileBounds = editorScreen.tileBounds;
			}
			if (tileBounds.contains(x, flippedY) || editorScreen.layerBounds.contains(x, flippedY)) return;	
		
			Rectangle tileButtonsBounds;
			synchronized (editorScreen.lock) {
				tileButtonsBounds = editorScreen.tileButtonsBounds;
			}
			if (tileButtonsBounds.contains(x, flippedY) || settings.showTileset && state.palette.containsScreenPoint(y, screenX)) return;
		}
		if (unprojectTouch(screenX, screenY) == null) return;
		final Vector3 touchPoint = editor.touchPoint;
		if (!editor.bounds.contains(touchPoint.x, touchPoint.y)) return;
		final LayerGroup layerGroup = state.layerGroup;
		if (!layerGroup.getLayer(layerGroup.currentIndex).locked && layerGroup.getLayer(layerGroup.currentIndex).isVisible()) {
			final Vector2 absPos = MapUtil.absScaledDelta(touchPoint.x, touchPoint.y, editor.bounds.x, editor.bounds.y, editor.tileWidth, editor.tileHeight);
			final int absX = (int) absPos.x, absY = (int) absPos.y;
			int dx = 0, dy = 0, index = 0;
			editor.selectedCoords.shrink();
			editor.selectedCells.shrink();
			CompositeTileEdit composite = new CompositeTileEdit();
			TileEdit tileEdit;
			for (TiledMapTileLayer.Cell cell : editor.selectedCells) {
				// selectedCoords holds an x, y pair per entry of selectedCells, in the same order,
				// hence the step of 2.
				final int cellX = editor.selectedCoords.get(index), cellY = editor.selectedCoords.get(index + 1);
				// The offset comes from the first cell only. Example: first copied cell (3, 4) and
				// touched tile (10, 10) give dx 7, dy 6, so a cell copied at (5, 4) goes to (12,
				// 10).
				if (index == 0) {
					dx = absX - cellX;
					dy = absY - cellY;
				}
				final int x = cellX + dx, y = cellY + dy;
				index += 2;
				if (cell != null) {
					TiledMapTile tile = cell.getTile();
					final int tileId = tile.getId();
					TextureRegion region = tile.getTextureRegion();
					final ObjectTileLayer layer = MapState.instance.layerGroup.getLayer(MapState.instance.layerGroup.currentIndex);
					// An undo edit is taken for a missing target cell or one holding a tile; a
					// cell object with no tile gets none.
					if (layer.getCell(x, y) == null) tileEdit = MapUtil.createTileAt(layer, x, y);
					else if (layer.getCell(x, y).getTile() != null) tileEdit = MapUtil.createTileAt(layer, x, y);
					else tileEdit = null;
					if (layer.isVisible()) {
						editor.brush.placeTile(layer, x, y, region).setId(tileId);
						editor.placedCount++;
					}
				} else tileEdit = editor.eraseCell(MapState.instance.layerGroup, x, y);
				if (tileEdit != null) composite.addEdit(tileEdit);
			}
			MapState.instance.history.record(composite);
		} else ((MainActivity) state.host.activity).showStatus(state.textBundle.get("layer_is_locked_invisible"), false, true);
	}

	/**
	 * Writes the world point into the shared editor.touchPoint, overwriting it on each call; null
	 * means no camera, and callers then read touchPoint directly.
	 */
	public final Vector3 unprojectTouch(int screenX, int screenY) {
		if (editor.camera != null) {
			editor.camera.unproject(editor.touchPoint.set(screenX, screenY, 0.0f));
			return editor.touchPoint;
		}
		return null;
	}
	
	/**
	 * True only when every listed flag is false, display toggles such as gridVisible and
	 * showLabels included; touchDown and touchDragged ignore touches otherwise.
	 */
	public static boolean isIdle() {
		final AppSettings settings = AppSettings.instance;
		return !settings.selectMode && !settings.objectDialogOpen && !settings.polygonPlacing && !settings.textDialogOpen && !settings.moveVertexMode && !settings.eraseTool && !settings.stampTool && !settings.lockMode && !settings.fillTool && !settings.paintTool && !settings.pickTool && !settings.flipMode && !settings.zoomLock && !settings.pasteMode && !settings.copyMode && !settings.cutMode && !settings.textTool && !settings.gridVisible && !settings.scaleToggle && !settings.snapToGrid && !settings.hideLayers && !settings.showLabels;
	}
	
	// Writes the tile coordinates of a world point into the selection array at the given index, optionally skipping a repeat of the last recorded tile
	public final void recordCell(int selIndex, float worldX, float worldY, boolean skipDuplicate) {
		final Vector2 absPos = MapUtil.absScaledDelta(worldX, worldY, editor.bounds.x, editor.bounds.y, editor.tileWidth, editor.tileHeight); 
		// During a drag, events within the last written tile change nothing; touchUp resets
		// lastDragCell to -1. selection holds the start corner at 0 and 1 and the end corner at 2
		// and 3.
		if (skipDuplicate) {
			final int cellX = (int) absPos.x, cellY = (int) absPos.y;
			if (editor.lastDragCell[0] == cellX && editor.lastDragCell[1] == cellY) return;
			editor.lastDragCell[0] = cellX; 
			editor.lastDragCell[1] = cellY;
		}
		editor.selection[selIndex] = (int) absPos.x; 
		editor.selection[selIndex + 1] = (int) absPos.y;
	}

	/**
	 * Every path returns false, so the event is never reported as handled to other input
	 * processors.
	 */
	@Override public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (editor.overlay.touchDown(screenX, screenY, pointer, button)) return false;
		if (pointer != 0) return false;
		if (!isIdle()) return false;
		if (unprojectTouch(screenX, screenY) == null) return false;
		final Vector3 touchPoint = editor.touchPoint;
		if (!editor.bounds.contains(touchPoint.x, touchPoint.y)) return false;
		downPosition.set(screenX, screenY);
		final MapState state = MapState.instance;
		if (state.layerGroup == null) return false;
		
		ObjectTileLayer layer;
		// Such a touch only sets the flag that touchUp turns into a status message.
		if ((layer = state.layerGroup.getLayer(state.layerGroup.currentIndex)) == null || layer.locked || !layer.isVisible()) lockedLayerTouched = true;
		else if (AppSettings.instance.vertexEditing) {
			if (layer.layerType == 2) {
				final Circle circle = new Circle();
				PolygonObject currentVertex = null;
				for (MapObject obj : state.layerGroup.getLayer(state.layerGroup.currentIndex).objects) {
					if (obj instanceof PolygonObject) {
						final PolygonObject polygon = ((PolygonObject) obj);
						// Hit radius is half the polygon's larger side, e.g. 32 for a 64 by 32
						// polygon.
						float radius = Math.max(MapUtil.getObjectWidth(polygon), MapUtil.getObjectHeight(polygon)) / 2f;
						float [] vertices = polygon.getPolygon().getVertices();
						for (int vertexIndex = 0; vertexIndex < vertices.length - 1; vertexIndex += 2) {
							final float vX = vertices[vertexIndex], vY = vertices[vertexIndex + 1];
							circle.set(vX, vY, radius);
							if (circle.contains(touchPoint.x, touchPoint.y)) {
								editor.origin[0] = vX;
								editor.origin[1] = vY;
								currentVertex = polygon;
								// The break ends only this polygon's scan, so when several
								// polygons have a vertex under the touch, the last one checked
								// wins and origin holds its vertex.
								break;
							}
						}
					} 
				}
				if (currentVertex != null) {
					// A touch on the existing guide lines' handle areas grabs the handle instead
					// of rebuilding the guide lines around the hit vertex.
					if (editor.guideLines != null && (editor.guideLines.rightBounds.contains(touchPoint.x, touchPoint.y) || editor.guideLines.downBounds.contains(touchPoint.x, touchPoint.y))) {
						handleGrabbed = true;
						AppSettings.instance.vertexToolPending = true;
						return false;
					}
					editor.guideLines = new TileBounds(currentVertex, editor.origin[0], editor.origin[1]);
					AppSettings.instance.vertexToolPending = true;
					return false;
				}
				// With no vertex hit, a handle touch still grabs and sets the anchor, so the first
				// drag's movement is measured from this point.
				if (editor.guideLines != null && (editor.guideLines.rightBounds.contains(touchPoint.x, touchPoint.y) || editor.guideLines.downBounds.contains(touchPoint.x, touchPoint.y))) {
					editor.guideLines.anchorX = touchPoint.x;
					editor.guideLines.anchorY = touchPoint.y;
					handleGrabbed = true;
				}
				return false;
			}
		} else {
			editor.resetSelection();
			Gdx.app.postRunnable(new Runnable() { // on the render thread, which draws the tiles and points it changes
				@Override public void run() {
					// Tile layers (type 1) only, and not in erase, pick, fill or paste-tool modes:
					// each layer object is cast to PolygonObject and painted at its centre, after
					// a tap there in paint mode or otherwise after adding its first vertex's tile
					// as a point.
					if (layer.layerType == 1) {
						if (AppSettings.instance.eraseMode || AppSettings.instance.pickMode || AppSettings.instance.fillMode || AppSettings.instance.pasteToolOn) return;
						if (layer.locked || layer.objects == null || layer.objects.getCount() == 0) return;
						for (MapObject obj : layer.objects) {
							PolygonObject polygon = (PolygonObject) obj;
							if (AppSettings.instance.paintMode) editor.handleTap(MapUtil.getCentre(polygon).x, MapUtil.getCentre(polygon).y);
							else if (editor.bounds.contains(polygon.getPolygon().getVertices()[0], polygon.getPolygon().getVertices()[1]) && (AppSettings.instance.paintMode || AppSettings.instance.pasteMode || AppSettings.instance.copyToolOn)) editor.addPoint(MapUtil.absScaledDelta(polygon.getPolygon().getVertices()[0], polygon.getPolygon().getVertices()[1], editor.bounds.x, editor.bounds.y, editor.tileWidth, editor.tileHeight));
							editor.paintTile(MapUtil.getCentre(polygon).x, MapUtil.getCentre(polygon).y);
						}
					}
				}
			});
			pendingAction = true; 
			awaitLongPress(touchPoint.x, touchPoint.y);
		}
		return false;
	}

	/**
	 * A long press (the finger held still for 300 ms) on a tile layer starts a rectangle for the drag tools: the touched
	 * cell is its first corner, the finger no longer pans the map, and the touch is no longer a tap.
	 */
	final void awaitLongPress(final float worldX, final float worldY) {
		final LayerGroup layers = MapState.instance.layerGroup;
		if (layers.getLayer(layers.currentIndex).layerType != 1) return;
		// A different downPosition after the sleep means the finger was lifted (touchUp sets 0, 0)
		// or another touch began.
		final Vector2 down = new Vector2(downPosition);
		new Thread(new Runnable() {
			@Override public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
				final AppSettings settings = AppSettings.instance;
				// The touch must still be a tap, unmoved past dragThreshold, with the copy, paint
				// or erase tool on.
				if (pendingAction && down.equals(downPosition) && (settings.copyToolOn || settings.paintMode || settings.eraseMode)) {
					synchronized (editor.lock) {
						recordCell(0, worldX, worldY, false);
					}
					panning = true;
					pendingAction = false;
					pressed = true;
				}
			}
		}).start();
	}

	@Override
	public final boolean touchDragged(int screenX, int screenY, int pointer) {
		dragPosition.set(screenX, screenY);
		if (pointer != 0) return false;
		if (!isIdle()) return false;
		if (editor.overlay.touchDragged(screenX, screenY, pointer)) return false;
		// Moving past the threshold ends the tap; without a long press in progress the camera
		// follows the finger.
		if (!handleGrabbed && downPosition.dst(dragPosition) > dragThreshold) {
			dragged = false;
			pendingAction = false;
			if (!panning && editor.cameraTarget != null && editor.camera != null) {
				editor.cameraTarget.set(editor.camera.position.x, editor.camera.position.y);
				// x is negated and y not since screen y grows downward; scaling by zoom keeps the
				// map under the finger, e.g. a 10 pixel drag at zoom 2 moves the camera 20 units.
				float dx = -Gdx.input.getDeltaX() * editor.zoom, dy = Gdx.input.getDeltaY() * editor.zoom;
				if (editor.bounds.contains(editor.camera.position.x + dx, editor.camera.position.y + dy)) {
					editor.camera.translate(dx, dy);
					editor.notifyRenderers(1, true);
				}
			}
		}
		if (unprojectTouch(screenX, screenY) == null) return false;
		final Vector3 touchPoint = editor.touchPoint;
		if (!editor.bounds.contains(touchPoint.x, touchPoint.y)) return false;
		final MapState state = MapState.instance;
		// Moves the polygon vertex at the guide lines' origin by the finger's movement since the
		// last event, keeping it strictly inside one tile.
		if (handleGrabbed) {
			final TileBounds guideLines = editor.guideLines; 
			final float worldX = touchPoint.x, worldY = touchPoint.y;
			final float[] vertices = guideLines.polygon.getVertices();
			for (int i = 0; i < vertices.length - 1; i += 2) {
				final float cX = vertices[i], cY = vertices[i + 1];
				if (cX != guideLines.origin.x || cY != guideLines.origin.y) continue;
				final Vector2 tmpVector = guideLines.tmpVector;
				tmpVector.set(0f, 0f);
				// The delta stays zero while either anchor coordinate is 0, treating the anchor as
				// unset; the anchor then follows the finger so each event uses only its own
				// movement.
				if (guideLines.anchorX != 0f && guideLines.anchorY != 0f) tmpVector.set(worldX - guideLines.anchorX, worldY - guideLines.anchorY);
				guideLines.anchorX = worldX;
				guideLines.anchorY = worldY;
				if (tmpVector.x != cX && tmpVector.y != cY) {
					final Rectangle mapBounds = state.editor.bounds;
					final int tileWidth = (Integer) state.mapProperties.get("tileWidth"), tileHeight = (Integer) state.mapProperties.get("tileHeight");
					final float w = tileWidth, h = tileHeight;
					final Vector2 absPos = MapUtil.absScaledDelta(cX, cY, mapBounds.x, mapBounds.y, w, h);
					// Lower-left corner of the tile holding the vertex; with bounds.x 0, tileWidth
					// 32 and a tile index of 2, snappedX is 64.
					final float snappedX = (int) absPos.x * tileWidth + mapBounds.x, snappedY = (int) absPos.y * tileHeight + mapBounds.y;
					// When the vertex sits on a tile corner, the following polygon vertices decide which tile around that corner bounds the move
					int quadrant = 0;
					if ((cX == snappedX && cY == snappedY) || (cX == snappedX && cY == snappedY + h) || (cX == snappedX + w && cY == snappedY + h) || (cX == snappedX + w && cY == snappedY)) {
						final float nextX, nextY;
						final int scanStart;
						// Next vertex after this one, wrapping to the first pair; scanStart
						// indexes the pair after that, and the loops wrap any index past the end
						// to 0.
						if (i + 1 < vertices.length - 1) {
							nextX = vertices[i + 2];
							nextY = vertices[i + 3];
							scanStart = i + 4;
						} else {
							nextX = vertices[0];
							nextY = vertices[1];
							scanStart = 0;
						}
						float scanX = nextX, scanY = nextY;
						int scanIndex = scanStart;
						// Walks forward until a vertex right of this one, which picks quadrant 1
						// or 2 by the TileBounds ray tests, or a return to this vertex; it ends
						// because the walk wraps and this vertex is in the array.
						while (true) {
							if (cX == scanX && cY == scanY) {
								float backX = nextX, backY = nextY;
								int backIndex = scanStart;
								// With no vertex to the right, the first vertex found to the left
								// picks quadrant 3 or 4; with none, quadrant stays 0.
								while (cX != backX || cY != backY) {
									if (cX > backX) {
										if (TileBounds.rayCrossesDown(cX, cY, nextX, nextY, vertices, scanStart)) quadrant = 4;
										else if (TileBounds.rayCrossesUp(cX, cY, nextX, nextY, vertices, scanStart)) quadrant = 3;
										break;
									}
									if (backIndex > vertices.length - 2) backIndex = 0;
									backX = vertices[backIndex];
									backY = vertices[backIndex + 1];
									backIndex += 2;
								}
								break;
							}
							if (cX < scanX) {
								if (TileBounds.rayCrossesDown(cX, cY, nextX, nextY, vertices, scanStart)) quadrant = 2;
								else if (TileBounds.rayCrossesUp(cX, cY, nextX, nextY, vertices, scanStart)) quadrant = 1;
								break;
							}
							if (scanIndex > vertices.length - 2) scanIndex = 0;
							scanX = vertices[scanIndex];
							scanY = vertices[scanIndex + 1];
							scanIndex += 2;
						}
					}
					// Quadrants 0 and 1 keep the snapped tile; 2, 3 and 4 use the tile
					// below-right, above-left or below-left of the corner. Example: corner (64,
					// 64), tiles 32 by 32, quadrant 4 gives the rectangle (32, 32, 32, 32).
					float gridX = snappedX, gridY = snappedY;
					if (quadrant == 2) {
						gridX = cX;
						gridY = cY - h;
					} else if (quadrant == 3) {
						gridX = cX - w;
						gridY = cY;
					} else if (quadrant == 4) {
						gridX = cX - w;
						gridY = cY - h;
					}
					final Rectangle tmpRect = guideLines.tmpRect;
					tmpRect.set(gridX, gridY, w, h);
					guideLines.translate(vertices, i, tmpVector);
					// The tile test below uses strict bounds, so a vertex landing exactly on the
					// tile edge is moved back too.
					final float movedX = vertices[i], movedY = vertices[i + 1];
					// A move that leaves the tile is undone
					if (!(movedX > tmpRect.x && movedX < tmpRect.x + tmpRect.width && movedY > tmpRect.y && movedY < tmpRect.y + tmpRect.height)) {
						tmpVector.x *= -1;
						tmpVector.y *= -1;
						guideLines.translate(vertices, i, tmpVector);
					}
				}
				break;
			}
		} else {
			final ObjectTileLayer layer = state.layerGroup.getLayer(state.layerGroup.currentIndex);
			final AppSettings settings = AppSettings.instance;
			// After a long press, drags on a tile layer, or on a type 2 layer in paint mode, move
			// the rectangle's end corner tile by tile.
			if (layer != null && (layer.layerType == 1 || layer.layerType == 2 && settings.paintMode)) if (pressed) {
				if (settings.copyToolOn || settings.paintMode || settings.eraseMode) {
					recordCell(2, touchPoint.x, touchPoint.y, true);
					pendingAction = false;
				}
			}
		}
		if (downPosition.dst(dragPosition) > dragThreshold) lockedLayerTouched = false;
		return false;
	}

	@Override
	public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
		boolean valid = false;
		if (unprojectTouch(screenX, screenY) != null) {
			final Vector3 touchPoint = editor.touchPoint;
			if (editor.bounds.contains(touchPoint.x, touchPoint.y)) {
				final AppSettings settings = AppSettings.instance;
				if (!settings.vertexEditing) {
					// pressed means a long press started a rectangle; the end corner is written
					// without the duplicate check so the release tile always counts.
					if (pressed) {
						if (settings.copyToolOn || settings.paintMode || settings.eraseMode) {
							recordCell(2, touchPoint.x, touchPoint.y, false);
						}
						if (!settings.copyToolOn && !settings.pasteToolOn) {
							// Paint and erase turn the collected points into tiles on a tile
							// layer, or into a selection on other layers in paint mode, then clear
							// the rectangle.
							if (editor.pendingPoints.size > 0) {
								if (settings.paintMode || settings.eraseMode) {
									synchronized (editor.lock) {
										final LayerGroup layerGroup = MapState.instance.layerGroup;
										final ObjectTileLayer layer = layerGroup.getLayer(layerGroup.currentIndex);
										if (!layer.locked) {
											if (layer.layerType == 1) {
												MapEditor.flushPointsToTiles(editor);
											} else if (settings.paintMode) MapEditor.flushPointsToSelection(editor);
										}
									}
									editor.selection[0] = -1;
									editor.selection[1] = -1;
									editor.selection[2] = -1;
									editor.selection[3] = -1;
								}
							}
						}
						pickTiles(screenX, screenY);
						valid = true;
					}
					// A touch that stayed a tap paints the tile under it on a tile layer and goes
					// to handleTap on other layers.
					if (pendingAction) {
						if (editor.bounds.contains(touchPoint.x, touchPoint.y)) {
							editor.camera.unproject(touchPoint.set(screenX, screenY, 0f));
							final LayerGroup layerGroup = MapState.instance.layerGroup;
							final ObjectTileLayer layer = layerGroup.getLayer(layerGroup.currentIndex);
							if (layer != null) {
								if (layer.layerType == 1) editor.paintTile(touchPoint.x, touchPoint.y);
								else editor.handleTap(touchPoint.x, touchPoint.y);
							}
						}
						pickTiles(screenX, screenY);
						valid = true;
					}
					if (valid) {
						// The counters build up across gestures and trigger a redraw only past 5;
						// e.g. 6 placed tiles notify and reset both counters.
						if (editor.placedCount > 5 || editor.removedCount > 5) {
							editor.placedCount = 0;
							editor.removedCount = 0;
							MapState.instance.editor.notifyRenderers(1, false);
						}
					}
					synchronized (editor.lock) {
						// The copy tool keeps its rectangle and, after a long press, marks it for
						// dragging; other tools clear the rectangle when both y entries are above
						// 0.
						if (settings.copyToolOn && !settings.paintMode && !settings.eraseMode) {
							if (pressed) editor.dragging = true;
						} else if (editor.selection[1] > 0 && editor.selection[3] > 0) {
							editor.selection[0] = -1;
							editor.selection[1] = -1;
							editor.selection[2] = -1;
							editor.selection[3] = -1;
						}
					}
				}
			}
			if (lockedLayerTouched) {
				final MapState state = MapState.instance;
				((MainActivity) state.host.activity).showStatus(state.textBundle.get("layer_is_locked_invisible"), false, false);
			}
		}

		// Reset the touch state for the next gesture
		downPosition.set(0, 0);
		dragPosition.set(0, 0);
		dragged = false;
		// -1 makes the next gesture's first dragged tile pass the duplicate check in recordCell.
		editor.lastDragCell[0] = -1;
		editor.lastDragCell[1] = -1;
		
		// Clearing pendingAction, with downPosition reset, makes a long-press thread still
		// sleeping from this touch do nothing.
		pressed = panning = pendingAction = handleGrabbed = lockedLayerTouched = false;
	
		return false;
	}
}
