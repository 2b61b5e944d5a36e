/*
 * Turns touches on a tile map into edits and draws the map. It holds the map's size in tiles and
 * pixels (`bounds`), the camera, a SpriteBatch and a ShapeRenderer. `paintTile` paints, erases or
 * flood-fills cells of the current layer in MapState's layer group. `handleTap` hit-tests that
 * layer's objects to open a property dialog or delete one, or else creates rectangle, text,
 * ellipse, circle, polygon, polyline or tile-stamp objects. Each created object is parked in
 * `pendingObject` until `pushObjectEvent` records it in MapState's history and clears it. Cell
 * pairs queued under `lock` by `addPoint` are replayed later through `flushPointsToTiles` or
 * `flushPointsToSelection`. `setMapSize` must run before anything reads `bounds`, as the
 * constructor does.
 */
package app.input;

import app.bytes.AppSettings;
import app.bytes.FloodFill;
import app.bytes.MapUtil;

import app.editor.LayerGroup;
import app.editor.MapState;
import app.editor.MiniMapOverlay;
import app.editor.ObjectTileLayer;
import app.editor.TileBounds;
import app.editor.TileBuilder;
import app.editor.Updatable;

import app.editor2.MapEditorScreen;

import app.editor4.DialogActionListener;
import app.editor4.FieldActionListener;
import app.editor4.FloatInputFilter;
import app.editor4.IntegerInputFilter;
import app.editor4.MapDialogs;
import app.editor4.MenuActionClickListener;
import app.editor4.ObjectPropertiesApplyListener;
import app.editor4.HoverActionListener;

import app.effects.AnimatedTileSet;
import app.effects.BlinkingTextButton;
import app.effects.TimedFrameDrawable;

import app.history.UndoHistory;

import app.mapedit.CompositeTileEdit;
import app.mapedit.EditTarget;
import app.mapedit.ObjectAddEdit;
import app.mapedit.ObjectRemoveEdit;
import app.mapedit.ShapeRemoveEdit;
import app.mapedit.TileEdit;

import app.objects.CircleObject;
import app.objects.EllipseObject;
import app.objects.PolygonObject;
import app.objects.PolylineObject;
import app.objects.RectangleObject;
import app.objects.TileObject;

import base.BaseScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Queue;
import com.cysato.app.android.MainActivity;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The constructor registers the editor as a listener of its MiniMapOverlay, and `update()` places
 * the camera at the stored offset from the map's lower-left corner.
 */
public final class MapEditor implements Updatable {
	
	/// width and height of tile in pixels.
	public int tileWidth, tileHeight;
	/**
	 * `paintTile` reads this point, not its own x and y arguments, for the in-map check and for
	 * the brush position. Only the edited cell comes from the arguments.
	 */
	public final Vector3 touchPoint;
	public final TouchController inputHandler;
	public Rectangle bounds;
	public TileBounds guideLines;
	public TextButton polygonButton;
	public TextButton polylineButton;
	/**
	 * Flat list of column, row pairs: even indices hold columns and odd indices hold rows.
	 * `addPoint` fills it. `flushPointsToTiles` and `flushPointsToSelection` consume and clear it,
	 * and `refreshCells` reads it without clearing.
	 */
	public final Array<Integer> pendingPoints;
	public final CheckBox moveVertexBox;
	public boolean dragging;
	public boolean moving;
	/**
	 * Reused hit circle for polygons and polylines. It starts with radius 15, which
	 * `updateCircleRadius`, the draft setup in `handleTap` and the erase hit test overwrite before
	 * use.
	 */
	public final Circle hitCircle;
	public Polygon polygonDraft = null;
	public Polyline polylineDraft = null;
	public BitmapFont font;
	public Texture stampTexture;
	public final TileBuilder brush;
	public final AppSettings settings;
	/**
	 * Flat x, y pairs of the polygon or polyline draft being built. It is unordered, so a removal
	 * may move the last pair into the gap. `handleTap` sets it to null when a draft starts outside
	 * the map and recreates it on the next draft tap.
	 */
	public FloatArray polygonPoints;
	/**
	 * Object created by the current tap. It stays set only until `pushObjectEvent` records it.
	 * Polygon and polyline drafts set it without calling `pushObjectEvent`.
	 */
	public MapObject pendingObject = null;
	public final Array<Updatable> renderers;
	public ObjectTileLayer activeLayer;
	public final int[] lastDragCell = new int[2];
	/**
	 * Four selection slots. All -1 means nothing is selected, and `flipCells` only acts when slot
	 * 0 is zero or more.
	 */
	public final int[] selection = new int[4];
	/**
	 * Each counter is incremented once per cell that `eraseCell` clears or `paintTile` places;
	 * nothing in the shown code resets them.
	 */
	public int removedCount;
	public int placedCount;
	public final Array<Integer> selectedCoords;
	public final Array<TiledMapTileLayer.Cell> selectedCells;
	/**
	 * Guards `pendingPoints` in `addPoint`, the `selection` reset, and the text-dialog flag set in
	 * `handleTap`.
	 */
	public final Object lock = new Object();
	/**
	 * Map size in pixels, set by `setMapSize` as tile size times the count; for example 20 columns
	 * of 32 px give 640.
	 */
	public float mapWidthPx, mapHeightPx;
	public int mapRows;
	public int mapColumns;
	/**
	 * Throttle for the "select a tile" hint in `paintTile`. The hint shows once, and a call more
	 * than 2000 ms later clears `hintShown` so the next call can show it again.
	 */
	public long lastHintTime;
	public boolean hintShown;
	public final float[] origin = new float[2];
	public final MiniMapOverlay overlay;
	/**
	 * Camera position saved by `centerView` before it recenters. `notifyRenderers` turns its
	 * difference from the current camera position into the overlay's drag delta.
	 */
	public final Vector2 cameraTarget;
	/**
	 * Scratch vector that `snapToGrid` rewrites in place for circle, polygon and polyline
	 * placement.
	 */
	public final Vector2 snapPoint;
	public int framesSinceFlush;
	public final Array<TiledMapTile> tiles;
	/**
	 * Scratch list that `nextObjectId` clears and refills with one id per object on every call.
	 */
	public final Array<Integer> objectIds;
	public final Array<Integer> layerObjectIds = new Array<Integer>(); // the map's highest object id per layer (TMX writer)
	/**
	 * Camera offset from the map's lower-left corner that `update()` applies.
	 */
	public float cameraX, cameraY;
	public OrthographicCamera camera;
	public SpriteBatch batch;
	public ShapeRenderer shapes;
	public TextureRegion regionTexture;
	public Texture backgroundImage;
	// the background image (regionTexture) is set and shown behind the map
	public boolean backgroundShown;
	/**
	 * Set by `resetResources` from the UI scale. It scales line weights in the polygon and
	 * polyline drawing. At 0.97 or more, `drawLayer` also draws objects whose anchor lies outside
	 * the camera view.
	 */
	public float zoom;

	/**
	 * Order matters here. `resetResources` runs first, `setMapSize` must run before `bounds` is
	 * read for the brush, and `centerView` runs last because it needs the camera, bounds and
	 * overlay. `MapState.instance.host.screen` must be a `MapEditorScreen`, since it is cast to
	 * reach the skin and stage.
	 */
	public MapEditor(int cols, int rows, int tileW, int tileH) {
		 
		// At this point the batch, shape renderer, font, textures and overlay fields are still
		// null, so its dispose steps do nothing. It still sets `zoom` and removes any stage actor
		// named "polygon".
		this.resetResources();
		
		pendingPoints = new Array<Integer>();
		selectedCoords = new Array<Integer>();		
		selectedCells = new Array<TiledMapTileLayer.Cell>();
		objectIds = new Array<Integer>();
		cameraTarget = new Vector2();
		snapPoint = new Vector2();
		tiles = new Array<TiledMapTile>();
		
		this.settings = AppSettings.instance;  
 
		camera = new OrthographicCamera(settings.screenWidth, settings.screenHeight);
		batch = new SpriteBatch();		
		shapes = new ShapeRenderer();
		
		touchPoint = new Vector3();
		inputHandler = new TouchController(this);
		// Initial radius only; polygon and polyline hit tests resize this circle before use.
		hitCircle = new Circle(0, 0, 15);
		
		MapState state = MapState.instance;
		MapEditorScreen screen = (MapEditorScreen)
				state.host.screen;
		
		//// move vertex checkBox
		moveVertexBox = new CheckBox("  Move Vertex", screen.skin);
		
		Stage stage = ((MapEditorScreen)
				state.host.screen).stage;
		
		// The checkbox is sized 32 by 32 scaled units and placed 148 scaled units from the left, 5
		// scaled units below the top edge. It starts hidden.
		moveVertexBox.setSize(32 * settings.scale, 32 * settings.scale);
		moveVertexBox.setPosition(148 * settings.scale, settings.screenHeight - moveVertexBox.getHeight() - 5 * settings.scale);
		moveVertexBox.setVisible(false);	
		stage.addActor(moveVertexBox);
		
		FileHandle fontFile;
		
		// Sets `bounds`, the pixel size and the shared flood-fill grid. The brush setup below
		// reads `bounds.x` and `bounds.y`, so this call cannot move later.
		this.setMapSize(cols, rows, tileW, tileH);
		
		// Isometric maps are viewed through a camera rotated 45 degrees about the z axis.
		if(settings.isometric) {
			camera.rotate(45, 0, 0, 1);
		}
		
		/// Load font
		if(settings.scale <= 1) {
			// The font size follows the UI scale: up to 1 uses the 10 px font, above 1 up to 1.6
			// uses 12 px, and anything larger uses 14 px. For example, scale 2 picks the 14 px
			// font.
			fontFile = Gdx.files.internal("data/font/en/en_text_object_10px.fnt");
			font = new BitmapFont(fontFile); 
		} 
	    else
		if(settings.scale > 1 && settings.scale <= 1.6f) {
			fontFile = Gdx.files.internal("data/font/en/en_text_object_12px.fnt");
			font = new BitmapFont(fontFile);
		}
		else {
			fontFile = Gdx.files.internal("data/font/en/en_text_object_14px.fnt");
			font = new BitmapFont(fontFile);
		}
		//// empty stamp image
		stampTexture = new Texture(Gdx.files.internal("data/texture/empty_stamp.png"), false);
		// The empty stamp becomes the brush's initial region until `applyButtonTile` replaces its
		// `defaultRegion`.
		TextureRegion region = new TextureRegion(stampTexture);
 
		float x = bounds.x;
		float y = bounds.y;
		// The brush starts at the map's lower-left corner. Stored in `state.tileBuilder`, it is
		// the same object that `applyButtonTile` updates through MapState.
		this.brush = new TileBuilder();
		brush.position = new Vector2(x, y);
		brush.point = new Vector2();
		brush.size = new Vector2();
		brush.region = region;
		state.tileBuilder = brush;		 
		this.resetSelection();
		framesSinceFlush = 0;
		
		// Zero initial capacity. Draft taps grow it two floats per vertex.
		polygonPoints = new FloatArray(0);
		polygonPoints.ordered = false;
		
		/// render overlay layers
		renderers = new Array<Updatable>(1);
		
		// The overlay is the only renderer, so `notifyRenderers` updates just this overlay; its
		// second argument is true for non-isometric maps.
		this.overlay = new MiniMapOverlay(batch, !settings.isometric);
		overlay.listeners.add(this);
		renderers.add(overlay);
	 
		// Saves the default camera position as the target, centers the camera on the map and tells
		// the overlay to reposition.
		this.centerView();
	}	
	
	/**
	 * Writes -1 to all four slots under the lock, so a reader holding the same lock never sees a
	 * half-cleared selection.
	 */
	public final void resetSelection() {
		synchronized(lock){			
			selection[0] = -1;
			selection[1] = -1;
			selection[2] = -1;
			selection[3] = -1;
		}		
	}
	
	/**
	 * Appends the column, then the row, under the lock, so each pair stays adjacent at an even
	 * index.
	 */
	public final void addPoint(int c, int r) {
		 
		synchronized(lock) {
			pendingPoints.add(Integer.valueOf(c));
			pendingPoints.add(Integer.valueOf(r));
		}		
	}

	public final Object getLock() {
		return lock;
	}

	public final Texture getBackgroundImage() {
		return backgroundImage;
	}

	public final void setBackgroundImage(Texture texture) {
		backgroundImage = texture;
	}

	public final void setRegionTexture(TextureRegion region) {
		regionTexture = region;
	}

	public final void setBackgroundShown(boolean shown) {
		backgroundShown = shown;
	}

	/**
	 * The casts truncate toward zero; for example (3.9, -0.5) is queued as column 3, row 0.
	 */
	public final void addPoint(Vector2 cell) {
		addPoint((int) cell.x, (int) cell.y);
	}

	/**
	 * Fills the standard keys of a newly placed object. Coordinates and sizes are stored boxed as
	 * Float, and id and rotation as Integer. The property dialog in `handleTap` casts x and y back
	 * to Float, so other writers of these keys must keep those types.
	 */
	public static void putObjectProperties(ArrayMap prop, 
			int objID, float x, float y, float w, float h) {
		
		prop.put("id", objID);
		prop.put("x", x);
		prop.put("y", y);
		prop.put("width", w);
		prop.put("height", h);
		prop.put("name", "");
		prop.put("type", "");
		prop.put("rotation", 0);	
	}
	
	/**
	 * Only records an `ObjectAddEdit` for this layer and object in the shared history; the object
	 * stays on the layer. `handleTap`'s erase branch removes it from the layer's objects right
	 * after.
	 */
	public static void deleteObject(ObjectTileLayer layer, MapObject object) {
      
		ObjectAddEdit edit = new ObjectAddEdit(layer, object);       
		MapState.instance.history.record(edit);		
	}
	
	/**
	 * Places a rectangle object at the touch point, snapped to the grid when locked.
	 */
	public final void placeObject(float x, float y, ObjectTileLayer curLayer, String text, boolean locked) {
		
		// The integer parts of this result are used as the tile column and row under the touch.
		Vector2 vet = MapUtil.absScaledDelta(x, y,
				bounds.x, bounds.y, 
				tileWidth, tileHeight);
		
		// (x, a) and (b, a) are the lower corners of a one-tile box whose upper-left corner is the
		// touch. For 32 px tiles and a touch at (100, 200), the box's corners are (100, 200),
		// (132, 200), (100, 168) and (132, 168).
		float a = y - this.tileHeight;
		float b = this.tileWidth + x;
		
		// With the lock on, the rectangle snaps to the touched cell and only the touch itself must
		// lie in the map. Without it, all four corners of the box must lie in the map, and the
		// rectangle is placed with the touch as its upper-left corner.
		if(locked) {
			
			if(this.bounds.contains(x, y)) {
				
				// `v1` is the cell's left edge in screen space. `v2` is the row times `tileHeight`
				// with no `bounds.y` added, and `setMapSize` sets `bounds.y` to 0.
				float v1 = (int) vet.x * tileWidth + bounds.x;
				float v2 = (int) vet.y * tileHeight;
				
				curLayer.addObject(pendingObject = new RectangleObject(v1, v2, tileWidth, tileHeight));
				
				// One more than the highest `objectId` on the layer at this point; for example,
				// ids 1, 4 and 2 give 5.
				int oid = this.nextObjectId(curLayer) + 1;
				((RectangleObject) pendingObject).objectId = oid;
				
				putObjectProperties(MapUtil.getPropertyMap(pendingObject), oid, 
						v1, v2, this.tileWidth, this.tileHeight);
			}
		}
		else
			if(bounds.contains(x, y) && bounds.contains(b, y) &&
					bounds.contains(x, a) && bounds.contains(b, a)) {
				
				curLayer.addObject(pendingObject = new RectangleObject(x, a, tileWidth, tileHeight));
				
				int oid = this.nextObjectId(curLayer) + 1;
				((RectangleObject) pendingObject).objectId = oid;
				
				putObjectProperties(MapUtil.getPropertyMap(pendingObject), oid, 
						x, a, this.tileWidth, this.tileHeight);
			}
		
		// `pendingObject` is null here when neither branch placed anything, because
		// `pushObjectEvent` cleared the previous one. A null text leaves the rectangle without a
		// caption.
		if(pendingObject != null) {
			((RectangleObject) pendingObject).text = text;
		}
		
		// Records the new rectangle in history and clears `pendingObject`; it does nothing when
		// nothing was placed.
		this.pushObjectEvent();
	}
	
	/**
	 * Handles a tap on the map in the current edit mode.
	 */
	public final void handleTap(float x, float y) {
		
		MapState state = MapState.instance;
		
		LayerGroup layerGrp =  state.layerGroup;
		int currentIndex = layerGrp.currentIndex;
		ObjectTileLayer curLayer = layerGrp.getLayer(currentIndex);
		
		boolean eraseMode = settings.eraseMode;
		boolean paintMode = settings.paintMode;
		
		// In paint mode, the tap first looks for an existing object, in the layer's list order. A
		// hit opens its property dialog; a miss lets the active tool create something.
		if(paintMode) {
			
			MapObject curObject = null;
			MapObjects objects = curLayer.objects;
			int count = objects.getCount();
 
			// Rectangles, ellipses, circles, polygons and polylines stop the search at the first
			// hit. Tile objects do not stop it, so a later overlapping tile object can replace an
			// earlier match.
			for(int i = 0; i < count; i++) {
				
				MapObject object = objects.get(i);
				
				if(object instanceof RectangleObject) {
				 
					RectangleObject rectObj = (RectangleObject) object;
					 
					if(rectObj.getRectangle().contains(x, y)) 
					{							  
						curObject = rectObj;
						break;
					}
				}
				else 
					if(object instanceof EllipseObject) 
					{						
						EllipseObject ellipseObj = (EllipseObject) object;
						Ellipse p = ellipseObj.getEllipse();
						
						// Ellipses are tested against their bounding box with strict inequalities,
						// so a touch exactly on an edge misses.
						if(x > p.x && x < (p.x + p.width)) {
							
							if(y > p.y && y < (p.y + p.height)) {
								curObject = ellipseObj;
								break;
							}
						}
					}
					else
						if (object instanceof CircleObject) {
							
							CircleObject circleObj = (CircleObject) object;
							Circle c = circleObj.getCircle();
							
							if(c.contains(x, y)) {
								curObject = circleObj;
								break;
							}
						}
						else
							if(object instanceof PolygonObject) {
								
								PolygonObject polyObj = (PolygonObject) object;
								Polygon p = polyObj.getPolygon();
								
								// Shapes with no vertices yet, such as a draft just started,
								// cannot be hit.
								if(p.getVertices().length <= 0) 
									continue;
								
								// Polygons and polylines are hit inside a circle centered on the
								// shape's position, with a radius of half the larger of their
								// stored width and height.
								this.updateCircleRadius(object); /// get radius
								hitCircle.setPosition(p.getX(), p.getY()); /// get position
								
								if(hitCircle.contains(x, y)) {
									curObject = polyObj;
									break;
								}
							}
							else
								if(object instanceof PolylineObject) {
									
									PolylineObject polyObj = (PolylineObject) object;
									Polyline p = polyObj.getPolyline();
									
									if(p.getVertices().length <= 0) 
										continue;
									
									this.updateCircleRadius(object); /// get radius
									hitCircle.setPosition(p.getX(), p.getY()); /// get position
									
									if(hitCircle.contains(x, y)) {
										curObject = polyObj;
										break;
									}
								}
								else
									if(object instanceof TileObject) {
										
										TileObject tileObj = (TileObject) object;										
										/// position
										float pox = tileObj.getX();
										float poy = tileObj.getY();
										/// get width, height
										ArrayMap properties = MapUtil.getPropertyMap(tileObj);
										// Direct casts: a tile object's width and height must be
										// stored as Float, or this line throws ClassCastException.
										float w = (float) properties.get("width");
										float h = (float) properties.get("height");
										
										float x2 = pox + w;
										float y2 = poy + h;
										
										/// check bounds, a later match replaces an earlier one
										if(x > pox && x < x2) {
											
											if(y > poy && y < y2) {
												curObject = tileObj;
											}
										}
									}
			}
			
			if(curObject != null) {
				
				/// show object dialog
				BaseScreen screen = state.host.screen;
				
				// While a draft is active, a tap that hits a polygon or polyline does nothing at
				// all. It opens no dialog and adds no draft vertex, because the vertex code sits
				// in the no-hit branch.
				if(AppSettings.instance.draftActive && (curObject instanceof PolylineObject || 
						curObject instanceof PolygonObject)) {
					//// do nothing
				} 
				else 
					if(screen instanceof MapEditorScreen) {	
						
						if(curObject.getProperties() != null) {
							
							MapDialogs dialogs = MapDialogs.instance;
							MapEditorScreen editorScreen = (MapEditorScreen) screen;
							Skin skin = editorScreen.skin;
							Stage stage = editorScreen.stage;
							AppSettings appSettings = AppSettings.instance;
							
							// Only one property dialog at a time. The flag is set here and stays
							// true until something outside this method clears it.
							if(!appSettings.objectDialogOpen) {
								
								appSettings.objectDialogOpen = true;
								
								Dialog dialog = new Dialog("", skin);
								dialog.setName("dialog");
								dialog.setSize(appSettings.screenWidth, appSettings.screenHeight);
								dialog.setPosition(0, 0);
								
								ArrayMap properties = MapUtil.getPropertyMap(curObject);
								
								Label idLabel = new Label(state.textBundle.get("id"), skin);
								// A missing id shows as an empty field instead of failing.
								String idText = properties.containsKey("id") ? 
										Integer.toString((Integer) properties.get("id")) : "";
								TextField idField = new TextField(idText, skin);
								idField.setTextFieldFilter(new IntegerInputFilter());
								
								// x and y must be stored as Float; width and height below accept
								// either Integer or Float.
								float objX = (Float) properties.get("x");
								float objY = (Float) properties.get("y");
								
								Object widthValue = properties.get("width");
								float width = widthValue instanceof Integer ? (Integer) widthValue : (Float) widthValue;
								Object heightValue = properties.get("height");
								float height = heightValue instanceof Integer ? (Integer) heightValue : (Float) heightValue;
								
								String name = (String) properties.get("name");
								String type = (String) properties.get("type");
								Object rotation = properties.get("rotation");
								
								/// position relative to the map
								Rectangle mapBounds = state.editor.bounds;
								// Shown coordinates are relative to the map: x minus the map's
								// left edge, and y converted by MapUtil with the map and object
								// heights, both truncated to two decimals.
								float localX = MapUtil.truncateTo2Decimals(objX - mapBounds.x);
								float localY = MapUtil.truncateTo2Decimals(MapUtil.getObjectY(curObject, mapBounds.height, objY, height));
								
								Label xLabel = new Label("X", skin);
								TextField xField = new TextField(localX + "  ", skin);
								xField.setTextFieldFilter(new FloatInputFilter());
								
								Label yLabel = new Label("Y", skin);
								TextField yField = new TextField(localY + "   ", skin);
								yField.setTextFieldFilter(new FloatInputFilter());
								
								Label widthLabel = new Label(state.textBundle.get("width"), skin);
								TextField widthField = new TextField(Float.toString(width), skin);
								widthField.addListener(new HoverActionListener(dialogs, skin, stage, 5));
								
								Label heightLabel = new Label(state.textBundle.get("height"), skin);
								TextField heightField = new TextField(Float.toString(height), skin);
								heightField.addListener(new HoverActionListener(dialogs, skin, stage, 6));
								
								Label nameLabel = new Label(state.textBundle.get("name"), skin);
								TextField nameField = new TextField(name, skin);
								nameField.addListener(new FieldActionListener(dialogs, skin, 5));
								
								Label typeLabel = new Label(state.textBundle.get("type"), skin);
								TextField typeField = new TextField(type, skin);
								typeField.addListener(new FieldActionListener(dialogs, skin, 6));
								
								Label rotationLabel = new Label(state.textBundle.get("rotation"), skin);
								TextField rotationField = new TextField("", skin);
								
								// Rotation is written as Integer 0 by `putObjectProperties` and
								// may later be a Float, so both types are handled.
								if(rotation instanceof Integer)
									rotationField.setText(Integer.toString((Integer) rotation));
								else
									rotationField.setText(Float.toString((Float) rotation));
								
								rotationField.addListener(new HoverActionListener(dialogs, skin, stage, 7));
								
								TextButton propertiesButton = new TextButton(state.textBundle.get("properties"), skin);
								propertiesButton.addListener(new MenuActionClickListener(dialogs, curObject, skin, stage, 1));
								
								Table table = new Table();
								float space = appSettings.scale * 10;
								// Field width follows MapDialogs' own UI scale, while the label
								// spacing follows the app scale.
								float minWidth = MapDialogs.uiScale * 150;
								
								table.add(idLabel).spaceRight(space);
								table.add(idField).minWidth(minWidth);
								table.row();
								table.add(xLabel).spaceRight(space);
								table.add(xField).minWidth(minWidth);
								table.row();
								table.add(yLabel).spaceRight(space);
								table.add(yField).minWidth(minWidth);
								table.row();
								table.add(widthLabel).spaceRight(space);
								table.add(widthField).minWidth(minWidth);
								table.row();
								table.add(heightLabel).spaceRight(space);
								table.add(heightField).minWidth(minWidth);
								table.row();
								table.add(nameLabel).spaceRight(space);
								table.add(nameField).minWidth(minWidth);
								table.row();
								table.add(typeLabel).spaceRight(space);
								table.add(typeField).minWidth(minWidth);
								table.row();
								table.add(rotationLabel).spaceRight(space);
								table.add(rotationField).minWidth(minWidth);
								
								ScrollPane pane = new ScrollPane(table, skin);
								dialog.getContentTable().add(pane).center();
								
								TextButton okButton = new TextButton(state.textBundle.get("button_ok"), skin);
								// OK hands every field, the live property map, the object and the
								// dialog to the apply listener, which writes the edits back.
								okButton.addListener(new ObjectPropertiesApplyListener(dialogs, idField, xField, yField,
										widthField, heightField, nameField, typeField, rotationField, properties,
										curObject, dialog));
								
								TextButton cancelButton = new TextButton(state.textBundle.get("button_cancel"), skin);
								cancelButton.addListener(new DialogActionListener(dialog, 4));
								
								dialog.getButtonTable().add(okButton);
								dialog.getButtonTable().add(cancelButton);
								dialog.getButtonTable().add(propertiesButton);
								stage.addActor(dialog);
							}
						}
					}
			}
			else 
				if(curObject == null) 
				{	
					/// create rectangle object
					MapEditorScreen editorScreen = ((MapEditorScreen)
							state.host.screen);
					// The tool flags are tested in a fixed order: rectangle, select, ellipse, move
					// vertex, polygon, polyline, then bucket. The first one that is set wins. When
					// the layer lock button is checked, new shapes snap to the tile grid.
					boolean locked = editorScreen.layerLockButton.isChecked();
					
					if(settings.rectangleTool) {
						
						this.placeObject(x, y, curLayer, null, locked);						 
					}
					else
						if(settings.selectTool && !settings.textDialogOpen) {
							
							Skin skin = editorScreen.skin;
							Stage stage = editorScreen.stage;
							
							// The select tool opens a text entry with an OK button. Its listener
							// gets the tap point, the layer and the lock state so it can place the
							// text object later.
							Table t = new Table();
							final TextField tf = new TextField("", skin);
							tf.setMessageText("Add Text");
							tf.setPosition(settings.screenWidth/2, settings.screenHeight/2 + 100);
							
							final TextButton btnOk = new TextButton("  Ok  ", skin);
							btnOk.addListener(new TextFieldConfirmListener(this,
									t, tf, x, y, curLayer, locked));																 
							 
							t.add(tf).center().minWidth(250 * settings.scale);
							t.row().spaceTop(30 * settings.scale);
							t.add(btnOk).center();
							
							float gx = (settings.screenWidth/2) - t.getWidth();
							float gy = (settings.screenHeight/2) - t.getHeight();
							
							t.setPosition(gx, gy + 90 * settings.scale);						 
							stage.addActor(t);
							/// close text dialog
							synchronized(lock) {
								// Set under the lock so a second tap cannot open another text
								// entry while this one is shown.
								settings.textDialogOpen = true;
							}
						}
						else
							if(settings.ellipseTool) {
								
								// Integer division, since both operands are ints: 32 px tiles give
								// halfW = 25 / 2 = 12 and halfH = 16, so the ellipse is 24 by 32.
								float halfW = (this.tileWidth - 7)/2;
								float halfH = this.tileHeight/2;
								
								//// top right corner vertex
								float a = x - halfW;
								// (a, b) and (d, c) are opposite corners of the ellipse box
								// centered on the touch, and (a, c) is its lower-left corner.
								float b = y + halfH;
								
								//// bottom left corner vertex
								float c = y - halfH;
								float d = x + halfW;
								
								if(locked) {
									
									//// place on nearest tile grid 
									if(this.bounds.contains(x, y)) {
										
										Vector2 vet = MapUtil.absScaledDelta(x, y,
												bounds.x, bounds.y, 
												tileWidth, tileHeight);

										float v1 = (int) vet.x * tileWidth + bounds.x;
										float v2 = ((int) vet.y * tileHeight);
										float right = v1 + (halfW * 2);
										
										// Centers the narrower ellipse in the cell by adding
										// (tileWidth - 2 * halfW) / 2. For 32 px tiles that adds
										// 4, so the ellipse spans v1 + 4 to v1 + 28.
										v1 = v1 + (((v1 + tileWidth) - right)/2);
									 
										curLayer.addObject(pendingObject = new EllipseObject(v1, v2, halfW * 2, halfH * 2));
										 
										int oid = this.nextObjectId(curLayer) + 1;
										((EllipseObject) pendingObject).objectId = oid;
										
										putObjectProperties(MapUtil.getPropertyMap(pendingObject), oid, 
												v1, v2, halfW * 2, halfH * 2);
									}																		
								}
								else
									if(bounds.contains(a, c) && bounds.contains(a, b) &&
											bounds.contains(d, c) && bounds.contains(d, b)) {
										
										// Without the lock, all four corners must lie in the map.
										// The ellipse box's lower-left corner is (a, c), so the
										// ellipse is centered on the touch.
										float el_width = halfW * 2;
										float el_height = halfH * 2;
									
										curLayer.addObject(pendingObject = new EllipseObject(a, c, el_width, el_height));
										 
										int oid = this.nextObjectId(curLayer) + 1;
										((EllipseObject) pendingObject).objectId = oid;
										
										putObjectProperties(MapUtil.getPropertyMap(pendingObject), oid, 
												a, c, el_width, el_height);
									}
																 
								// Records the ellipse, if one was placed, and clears
								// `pendingObject`.
								this.pushObjectEvent();
							}
							else
								if(settings.moveVertexTool) {
									
									// The move vertex tool creates circle objects with a radius of
									// half the tile size, using integer division.
									int tileSize = MapUtil.getTileSize();
									
									int c_radius = tileSize / 2;
									Circle c = new Circle(x, y, c_radius);
									
									if(editorScreen.layerLockButton.isChecked()) {
										
										// `Rectangle.contains(Circle)` needs the whole circle
										// inside the map, not just its center.
										if(bounds.contains(c)) {
											
											// `snapToGrid` returns the cell's left edge and top
											// edge. Shifting by half a tile right and down moves
											// the center to the middle of the cell.
											snapPoint.set(x, y);
											this.snapToGrid(snapPoint);
											
											c.setPosition(snapPoint.x + (this.tileWidth/2), 
													snapPoint.y - (this.tileHeight/2));
											
											float cx = c.x;
											float cy = c.y;

											// The width and height properties store the diameter,
											// so `updateCircleRadius` on this object gives back
											// the same radius.
											curLayer.addObject(pendingObject = new CircleObject(cx, cy, c.radius));
											 	
											int circleID = this.nextObjectId(curLayer) + 1;
											((CircleObject) pendingObject).objectId = circleID;
											
											/// set properties
											putObjectProperties(MapUtil.getPropertyMap(pendingObject), circleID, cx, cy, 
													(c.radius * 2), (c.radius * 2));
										}
									}
									else
										if(bounds.contains(c)) {
											
											curLayer.addObject(pendingObject = new CircleObject(c.x, c.y, c.radius));
										 	
											int circleID = this.nextObjectId(curLayer) + 1;
											((CircleObject) pendingObject).objectId = circleID;
											
											/// set properties
											putObjectProperties(MapUtil.getPropertyMap(pendingObject), circleID, c.x, c.y, 
													(c.radius * 2), (c.radius * 2));
										}
							       // Records the circle, if one was placed, and clears
							       // `pendingObject`.
							       pushObjectEvent();
								}
								else
									if(settings.polygonTool) {
										
										// The draft array is null after an earlier draft started
										// outside the map, so it is rebuilt before use.
										if(polygonPoints == null) {
											
											polygonPoints = new FloatArray();
											polygonPoints.ordered = false;
										}
										
										/// this is starting of draft
										if(polygonPoints.size == 0) { 
											
											// While the draft is open, history entries for
											// MAP_OBJECT are added to the blocked set in
											// UndoHistory.
											UndoHistory history = MapState.instance.history;
											history.blockedTargets.add(EditTarget.MAP_OBJECT);
											
											int c_radius = MapUtil.getTileSize() / 2;
											this.hitCircle.setRadius(c_radius);
											
											Circle c = new Circle(x, y, c_radius);
											// The first vertex must lie inside the map. Otherwise
											// the draft state is dropped and the tap does nothing.
											boolean isInBounds = bounds.contains(x, y);
											
											if(isInBounds) {
												
												if(editorScreen.layerLockButton.isChecked()) {
													
													snapPoint.set(x, y);
													this.snapToGrid(snapPoint);																										
													polygonPoints.add(snapPoint.x);
													polygonPoints.add(snapPoint.y);
													
													c.setPosition(snapPoint);
												}
												else {
													polygonPoints.add(c.x);
													polygonPoints.add(c.y);
												}
												
												settings.draftActive = true;
												
												Skin skin = editorScreen.skin;
												Stage stage = editorScreen.stage;
												
												if(settings.tutorialStarted)
													this.polygonButton = new BlinkingTextButton(state.textBundle.get("button_ok"), skin, Color.WHITE, Color.BLUE);														
												else
													this.polygonButton = new TextButton(state.textBundle.get("button_ok"), skin);
												
												// The name lets `resetResources` find this button on
												// the stage and remove it.
												this.polygonButton.setName("polygon");
												
												polygonButton.setPosition(settings.screenWidth - polygonButton.getWidth() - 75 * settings.scale, 
														(settings.screenHeight - polygonButton.getHeight()) - 5 * settings.scale);
												stage.addActor(polygonButton);
											}
											else {
												
												// Leaves `polygonPoints` null; the next polygon or
												// polyline tap recreates it.
												polygonPoints.clear();
												polygonPoints = null;
												settings.draftActive = false;
												this.polygonButton = null;										
												return;
											}
											
											/// Initialize polygon but empty
											polygonDraft = new Polygon();
											polygonDraft.setPosition(c.x, c.y);
											
											/// place on map
											Polygon p = this.polygonDraft;
											curLayer.addObject(pendingObject = new PolygonObject(p));											 
											
											this.polygonButton.addListener(new PolygonFinishListener(this, curLayer));
										}
										else
										{	
											/// get touch point
											this.snapPoint.set(x, y);
											
											/// place snap on grid
											if(editorScreen.layerLockButton.isChecked()) 
												this.snapToGrid(snapPoint);
											  											
											// The duplicate check uses exact float equality, so
											// with the lock on, a second tap in the same cell adds
											// nothing.
											for (int i = 0; i < polygonPoints.size; i += 2) {
							 					
							 					float px = polygonPoints.get(i);
							 					float py = polygonPoints.get(i + 1);
							 					
							 					if(snapPoint.x == px && snapPoint.y == py)
							 						return; /// draft already contains same point
							 			    }
											
											this.polygonPoints.add(snapPoint.x);
											this.polygonPoints.add(snapPoint.y);
											
											float x2 = this.snapPoint.x;
						 		        	float y2 = this.snapPoint.y;
						 		        	
						 		        	FloatArray pointArray = this.polygonPoints;
						 		        	
						 		        	// Each added vertex records its own `ShapeRemoveEdit`,
						 		        	// holding the point and the live draft array.
						 		        	ShapeRemoveEdit shapeEdit = new ShapeRemoveEdit(x2, y2, pointArray);
						 		 
						 		        	state.history.record(shapeEdit);
										}
									}
									else
										if (settings.polylineTool) {
											
											if(polygonPoints == null) {
												polygonPoints = new FloatArray();
												polygonPoints.ordered = false;
											}
											
											// Same setup as the polygon branch. Here the first
											// vertex is always taken from `c`, which is moved to
											// the snapped point when the lock is on.
											if(polygonPoints.size == 0) {
												
												UndoHistory history = MapState.instance.history;
												history.blockedTargets.add(EditTarget.MAP_OBJECT);
												
												int c_radius = MapUtil.getTileSize() / 2;
												this.hitCircle.setRadius(c_radius);
												
												Circle c = new Circle(x, y, c_radius);
												
												if(this.bounds.contains(x, y)) {
													
													if(editorScreen.layerLockButton.isChecked()) {
														
														snapPoint.set(x, y);
														this.snapToGrid(snapPoint);																										
														 
														c.setPosition(snapPoint);
													}
													
													settings.draftActive = true;
													
													Skin skin = editorScreen.skin;
													Stage stage = editorScreen.stage;
													
													if(settings.tutorialStarted) {
														this.polylineButton = new BlinkingTextButton(state.textBundle.get("button_ok"), skin, Color.WHITE, Color.BLUE);
													}
													else
														this.polylineButton = new TextButton(state.textBundle.get("button_ok"), skin);
													
													this.polylineButton.setName("polyline");
													
													polylineButton.setPosition(settings.screenWidth - polylineButton.getWidth() - 75 * settings.scale, 
															(settings.screenHeight - polylineButton.getHeight()) - 5 * settings.scale);
													stage.addActor(this.polylineButton);
													
													this.polygonPoints.add(c.x);
													this.polygonPoints.add(c.y);
												}
												else
												{
													polygonPoints.clear();
													polygonPoints = null;
													settings.draftActive = false;
													this.polylineButton = null;										
													return;
												}
												
												/// Initialize Polyline but empty
												polylineDraft = new Polyline();
												polylineDraft.setPosition(c.x, c.y);
												
												/// place on map
												Polyline p = this.polylineDraft;
												curLayer.addObject(this.pendingObject = new PolylineObject(p));																					
												
												this.polylineButton.addListener(new PolylineFinishListener(this, curLayer));
											}
											else {
												
												this.snapPoint.set(x, y);
												
												/// snap to grid
												if(editorScreen.layerLockButton.isChecked()) 
													this.snapToGrid(snapPoint);
												
												// `shrink` only trims capacity; the scan below still
												// runs over `size` floats.
												this.polygonPoints.shrink();
												
												for (int i = 0; i < polygonPoints.size; i += 2) {
								 					
								 					float px = polygonPoints.get(i);
								 					float py = polygonPoints.get(i + 1);
								 					
								 					if(snapPoint.x == px && snapPoint.y == py)
								 						return; /// draft already contains same point
								 			    }
												
												/// add new point
												this.polygonPoints.add(snapPoint.x);
												this.polygonPoints.add(snapPoint.y);
												
												float x2 = this.snapPoint.x;
							 		        	float y2 = this.snapPoint.y;
							 		        	
							 		        	FloatArray pointArray = this.polygonPoints;
							 		        	
							 		        	ShapeRemoveEdit shapeEdit = new ShapeRemoveEdit(x2, y2, pointArray);
							 		 
							 		        	state.history.record(shapeEdit);
											}
											
										}
										else
											if(settings.bucketTool) {
												
												// The bucket tool stamps a tile object. The button's
												// tile only fills the brush; the stamp's gid comes
												// from the last tile in the selected tileset's
												// overlay list.
												int stamp_id = -1;
												
												/// check selected button
												ImageButton imgbtn = editorScreen.getCheckedButton();
												
												// With no checked tile button, the last button in
												// the tile strip stands in.
												if(imgbtn == null) {
													/// get last one
													Array buttons = editorScreen.tileGroup.getButtons();
													
													if(buttons.size >= 1) {
														imgbtn = (ImageButton) buttons.get(buttons.size - 1);
													}											 
												}
												
												if(imgbtn != null) 
													applyButtonTile(imgbtn);
												
												TextureRegion t = state.tileBuilder.defaultRegion;
												
												// No tile image on the brush means nothing can be
												// stamped.
												if(t == null) {
													return;
												}
												
												//// get last stamp  
												TilesetPalette palette = state.palette;
												Array tiles = (Array) palette.overlayTiles
														.get(palette.selectedTileset);										
												
												if(tiles != null && tiles.size > 0) {
													tiles.shrink();
													stamp_id = ((StaticTiledMapTile) tiles.get(tiles.size - 1)).getId();										
												}
												
												// Without an overlay tile for the selected tileset,
												// the id stays -1 and nothing is placed.
												if(stamp_id < 0) {
													return;
												}
												
												// Same corner test as `placeObject`: in unlocked
												// mode, the touch is the stamp's upper-left corner,
												// and the stamp occupies one tile.
												float a = y - (float) this.tileHeight;
												float b = x + (float) this.tileWidth;
												
												if(locked) {
													
													if(this.bounds.contains(x, y)) {
														
														Vector2 vet = MapUtil.absScaledDelta(x, y,
																bounds.x, bounds.y, 
																tileWidth, tileHeight);

														float v1 = (int) vet.x * tileWidth + bounds.x;
														float v2 = ((int) vet.y * tileHeight);
														
													    TileObject stampObj = new TileObject(t);
														pendingObject = stampObj;
														stampObj.setX(v1);
														stampObj.setY(v2);
														 
														curLayer.addObject(pendingObject);
														 
														int oid = this.nextObjectId(curLayer) + 1;
														((TileObject) pendingObject).objectId = oid;
														
														putObjectProperties(MapUtil.getPropertyMap(pendingObject), oid, 
																v1, v2, this.tileWidth, this.tileHeight);
													}											
												}
												else 
												if(bounds.contains(x, y) && bounds.contains(b, y) &&
														bounds.contains(x, a) && bounds.contains(b, a)) {
													
													//// place tile object
													TileObject pobj = new TileObject(t);
													this.pendingObject = pobj;
													pobj.setX(x);
													pobj.setY(a);
													
													curLayer.addObject(pendingObject);
													 
													int oid = this.nextObjectId(curLayer) + 1;
													((TileObject) pendingObject).objectId = oid;
													
													putObjectProperties(MapUtil.getPropertyMap(pendingObject), oid, 
															x, a, this.tileWidth, this.tileHeight);
												}
												// Non-null only when a branch above just placed the
												// stamp, because `pushObjectEvent` clears it after
												// each placement.
												if(this.pendingObject != null) {
													
													/// set stamp id
													((TileObject) pendingObject).gid = stamp_id;
													/// update pending object before pass to undo history
													this.pushObjectEvent();
												} 
											}  								 
				}
		}
		else 	
			if(eraseMode) {
				
				// Erase mode tests each object with extra probe points offset by half the tile
				// size minus 5. For 32 px tiles the offset is 11, so probes sit at (x ± 11, y ±
				// 11).
				int tileSize = MapUtil.getTileSize();
				float c_radius = tileSize / 2;
				float cx = 0, cy = 0;
				
				LayerGroup lGrp = MapState.instance.layerGroup;			
				ObjectTileLayer layer = lGrp.getLayer(lGrp.currentIndex);
				
				MapObjects objects = layer.objects;
				int count = objects.getCount();
 
				MapObject foundObject = null;
				
				for(int i = 0; i < count; i++) {
					
					MapObject object = objects.get(i);
					
					if(object instanceof RectangleObject) {
					 
						RectangleObject rectObj = (RectangleObject) object;
						 
						if(rectObj.getRectangle().contains(x, y)) 
						{							  
							foundObject = rectObj;
							break;
						}
					}
					else  
						if(object instanceof EllipseObject) 
						{						
							EllipseObject ellipseObj = (EllipseObject) object;
							Ellipse p = ellipseObj.getEllipse();
							
							// For ellipses only the four diagonal probes are tested, not the touch
							// itself, each against the bounding box with strict inequalities.
							float offset = c_radius - 5;
							float a = x - offset;
							float b = y - offset;
							
							if(a > p.x && a < (p.x + p.width)) {
								
								if(b > p.y && b < (p.y + p.height)) {
									foundObject = ellipseObj;
									break;
								}								
							}
							
							float c = x - offset;
							float d = y + offset;
							
							if(c > p.x && c < (p.x + p.width)) {
								
								if(d > p.y && d < (p.y + p.height)) {
									foundObject = ellipseObj;
									break;
								}								
							}
							
							float e = x + offset;
							float f = y + offset;
							
							if(e > p.x && e < (p.x + p.width)) {
								
								if(f > p.y && f < (p.y + p.height)) {
									foundObject = ellipseObj;
									break;
								}								
							}
							
							float g = x + offset;
							float h = y - offset;
							
							if(g > p.x && g < (p.x + p.width)) {
								
								if(h > p.y && h < (p.y + p.height)) {
									foundObject = ellipseObj;
									break;
								}								
							}
						}
						else
							if (object instanceof CircleObject) {
								
								CircleObject circleObj = (CircleObject) object;
								Circle cc = circleObj.getCircle();
								// Circles are hit by the touch itself or by any of the four
								// diagonal probes.
								float offset = c_radius - 5;
								
								if(cc.contains(x, y)) {
									foundObject = circleObj;
									break;
								}
								
								float a = x - offset;
								float b = y - offset;
								
								if(cc.contains(a, b)) {
									foundObject = circleObj;
									break;
								}
								
								float c = x - offset;
								float d = y + offset;
								
								if(cc.contains(c, d)) {
									foundObject = circleObj;
									break;
								}
								
								float e = x + offset;
								float f = y + offset;
								
								if(cc.contains(e, f)) {
									foundObject = circleObj;
									break;
								}
								
								float g = x + offset;
								float h = y - offset;
								
								if(cc.contains(g, h)) {
									foundObject = circleObj;
									break;
								}
							}
							else
								if(object instanceof PolygonObject) {
									
									PolygonObject polyObj = (PolygonObject) object;
									Polygon p = polyObj.getPolygon();
									
									cx = p.getX();
									cy = p.getY();
									// The hit circle is centered on the shape's position, with a
									// radius of half the larger of the object's width and height
									// from MapUtil.
									hitCircle.set(cx, cy, Math.max(MapUtil.getObjectWidth(object), MapUtil.getObjectHeight(object)) / 2f);
									
									float offset = c_radius - 5;
									
									if(hitCircle.contains(x, y)) {
										foundObject = polyObj;
										break;
									}
									
									float a = x - offset;
									float b = y - offset;
									
									if(hitCircle.contains(a, b)) {
										foundObject = polyObj;
										break;
									}
									
									float c = x - offset;
									float d = y + offset;
									
									if(hitCircle.contains(c, d)) {
										foundObject = polyObj;
										break;
									}
									
									float e = x + offset;
									float f = y + offset;
									
									if(hitCircle.contains(e, f)) {
										foundObject = polyObj;
										break;
									}
									
									float g = x + offset;
									float h = y - offset;
									
									if(hitCircle.contains(g, h)) {
										foundObject = polyObj;
										break;
									}
								}
								else
									if(object instanceof PolylineObject) {
										
										float r = 0;
										PolylineObject polyObj = (PolylineObject) object;
										Polyline p = polyObj.getPolyline();
										
										cx = p.getX();
										cy = p.getY();
										r = Math.max(MapUtil.getObjectWidth(object), MapUtil.getObjectHeight(object)) / 2f;
										hitCircle.set(cx, cy, r);
										
										float offset = c_radius - 5;
										
										if(hitCircle.contains(x, y)) {
											foundObject = polyObj;
											break;
										}
										
										float a = x - offset;
										float b = y - offset;
										
										if(hitCircle.contains(a, b)) {
											foundObject = polyObj;
											break;
										}
										
										float c = x - offset;
										float d = y + offset;
										
										if(hitCircle.contains(c, d)) {
											foundObject = polyObj;
											break;
										}
										
										float e = x + offset;
										float f = y + offset;
										
										if(hitCircle.contains(e, f)) {
											foundObject = polyObj;
											break;
										}
										
										float g = x + offset;
										float h = y - offset;
										
										if(hitCircle.contains(g, h)) {
											foundObject = polyObj;
											break;
										}
									}
									else
										if(object instanceof TileObject) {
											
											TileObject pObj = (TileObject) object;
											float x0 = pObj.getX(), y0 = pObj.getY();
											// Tile objects are tested against a closed box the
											// size of their texture region, without their scale.
											float x1 = x0 + pObj.getTextureRegion().getRegionWidth(), 
													y1 = y0 + pObj.getTextureRegion().getRegionHeight();
											
											if(x <= x1 && x0 <= x) {
												
												if(y <= y1 && y0 <= y) {
													foundObject = pObj;
													break;
												}
											}
										}
				}
				
				// The first object hit is deleted: its edit is recorded first, then it is removed
				// from the layer.
				if(foundObject != null) {
					
					////  remove object now
					deleteObject(layer, foundObject);
					objects.remove(foundObject);					 
				}
			}
	}
	
	/**
	 * Paints or erases the tile under the touch point.
	 * @param x = Touch position x
	 * @param y = Touch position y
	 */
	public final void paintTile(float x, float y) {
		
		MapState state = MapState.instance;
		LayerGroup curGrp = state.layerGroup;
		ObjectTileLayer layer = curGrp.getLayer(curGrp.currentIndex);
		
		// Locked, hidden or missing layers are never edited.
		if(layer == null || layer.locked || !layer.isVisible())
			return;
		
		/// checking existence of touch
		if(!bounds.contains(touchPoint.x, touchPoint.y))
			return;
		  
		boolean eraseMode = settings.eraseMode;
		boolean paintMode = settings.paintMode;
	
		// The fill tool runs only when neither paint nor erase mode is on, since those branches
		// are tested first.
		if(paintMode || eraseMode || settings.fillToolOn) { 
				
			int colIndex, rowIndex;
			float x0 = touchPoint.x, y0 = touchPoint.y; 
			
			Rectangle bounds = this.bounds;
			int w = this.tileWidth;
			int h = this.tileHeight;
			
			int i = (int) bounds.x;
			int j = (int) bounds.y;
			
			// Casting truncates toward zero, and negative indices are then made positive, so the
			// brush always gets a non-negative cell. For 32 px tiles and a touch 70 px right of
			// the map's left edge, `colIndex` is 2, and the brush x becomes `bounds.x` + 64.
			colIndex = (int) ((x0 - i)/w);
			rowIndex = (int) ((y0 - j)/h);
			
			if(colIndex < 0) {
				colIndex = -1 * colIndex;
			}
			if(rowIndex < 0) {
				rowIndex = -1 * rowIndex;
			}
			
			float x1 = i + (w * colIndex);
			float y1 = j + (h * rowIndex);
			
			float colIndexf = (float) colIndex;
			float rowIndexf = (float) rowIndex;
			
			/// brush point counts rows from the top of the map
			Object mapHeight = state.mapProperties.get("mapHeight");
			
			// The brush point uses a 1-based column and a row counted from the top. With mapHeight
			// 20 and `rowIndex` 3 it becomes (colIndex + 1, 17). mapHeight must be an Integer.
			if(mapHeight != null)
				brush.point.set(colIndexf + 1, (Integer) mapHeight - rowIndexf);
			
			brush.position.set(x1, y1);			
		 
			/// get current zone
			Vector2 zone = MapUtil.absScaledDelta(x, y, bounds.x, bounds.y, tileWidth, tileHeight);
			// The cell actually edited comes from the x and y arguments, while the brush position
			// above comes from `touchPoint`.
			int cell_x = (int) zone.x;
			int cell_y = (int) zone.y;
			
			final LayerGroup lGroup = state.layerGroup;
			TiledMapTileLayer.Cell cell = null;
			TileEdit cellEdit = null;
			
			/// PAINT MODE
			if(paintMode) {
		
				if(lGroup != null) {
			
					ImageButton imgbtn = ((MapEditorScreen)
							state.host.screen).getCheckedButton();
					
					// With no single tile button checked, the tiles selected in the palette are
					// placed as a group around the touched cell.
					if(imgbtn == null) {
					
						/// MULTIPLE TILE BUILDER
						TilesetPalette palette = state.palette;
						
						Array<StaticTiledMapTile> tiles = palette.getSelectedTiles();
						CompositeTileEdit compositeEdit = null;
						
						if(tiles != null && tiles.size > 0) {
							/// sort tiles by ID ascending order
							tiles.shrink();													 
							 	
							int tileCount = tiles.size;
							
							// Adjacent-swap sort by id; i and j are reused because their bounds
							// values are no longer needed. For example, ids 7, 3, 5 become 3, 7, 5
							// after the first pass and 3, 5, 7 after the second.
							for(i = 1; i < tileCount; i++) {								
						        for(j = tileCount - 1; j >= i; j--) {
						        	
						            if(tiles.get(j - 1).getId() >= tiles.get(j).getId()) 
						              tiles.swap(j - 1, j);
						        } 
							}
							
							///  place first tile
							
						    int builder_id = 0;
						    // The first tile with a region goes on the touched cell, and its id
						    // becomes the reference for placing every later tile.
						    boolean pending = true;
						    
							for (int k = 0; k < tiles.size; k++) {
								
								StaticTiledMapTile tile = tiles.get(k);
								int id = tile.getId();
								
							    /// check included region
    							TextureRegion tReg = tile.getTextureRegion();
    							
    							if(tReg != null) {
    								
    								ObjectTileLayer oLayer = lGroup.getLayer(lGroup.currentIndex);
									
    								// The brush takes each tile's region and id before `placeTile`
    								// writes it.
    								brush.defaultRegion = tReg;
    								brush.tileId = id;
    								
    								/// place tile on first place and then place multiple tile around it 
    								if(pending) {
			  
										if(oLayer.isVisible()) {
											
				    						// The edit is created before `placeTile` writes the
				    						// cell, and starts the composite that collects the
				    						// edits for every tile of this placement.
				    						cellEdit = MapUtil.createTileAt(oLayer, cell_x, cell_y);			    							
				    						compositeEdit = new CompositeTileEdit();
				    						compositeEdit.addEdit(cellEdit);
										    
										    brush.placeTile(oLayer, cell_x, cell_y, null);
											++placedCount;
										}  			    							
										
										builder_id = id;
										pending = false;
									}
									else {
										/// place tile around first selected border
										String curTileset = state.palette.selectedTileset;
										// A missing tileset texture ends `paintTile` at once,
										// before the composite is recorded.
										int map_width = state.tilesets.getTextureWidth(curTileset);
										int map_height = state.tilesets.getTextureHeight(curTileset);									
										
										if(map_width <= 0 || map_height <= 0)
											return;
										
										// `tile_w` holds the tileset's column count, and `columns`
										// holds the tile count divided by it; for example, 64
										// tiles in 8 columns give 8.
										int tile_w = state.tilesets.getColumns(curTileset);
										int columns = state.tilesets.getTileCount(curTileset)/tile_w;									
										
										// Ids are converted to local 0-based ids and then to
										// (column, row) in the tileset grid. A null pair skips the
										// tile.
										IntArray prev_pair = MapUtil.cellCoords(MapUtil.toLocalTileId(builder_id - 1), tile_w, columns);
										IntArray current_pair = MapUtil.cellCoords(MapUtil.toLocalTileId(id - 1), tile_w, columns);
				    							
				    					if(prev_pair == null || current_pair == null) {
				    						continue;
				    					}
				    								
				    					prev_pair.shrink();
				    					current_pair.shrink();
				    								
				    					if(prev_pair.size <= 0 && current_pair.size <= 0)
				    						continue;
				    							
				    					/// now place tile ahead
				    					if(oLayer.isVisible()) {
				    						
				    						int tx, ty;
				    						int prevCol = prev_pair.get(0), prevRow = prev_pair.get(1),
				    								curCol = current_pair.get(0), curRow = current_pair.get(1);
				    								
				    						// tx is the signed column offset from the reference
				    						// tile, and ty is the absolute row offset. Rows
				    						// further down the tileset land on lower map rows.
				    						// With the reference tile at tileset (2, 0), the
				    						// current tile at (3, 1), and the touch at cell (10,
				    						// 5), the tile goes to (11, 4).
				    						if(prevCol > curCol)								
				    							tx = -1 * (prevCol - curCol);
				    						else
				    							tx = curCol - prevCol;
				    						
				    						if(prevRow > curRow)
				    							ty = prevRow - curRow;
				    						else
				    							ty = curRow - prevRow;
				    						
				    						if(builder_id > id) { /// place tile behind
				    							tx = cell_x - tx;
				    						}
				    						else { /// place tile ahead
				    							tx = cell_x + tx;
				    						}
				    						
				    						ty = cell_y - ty;
				    						
				    						// The accepted range includes `mapColumns` and
				    						// `mapRows` themselves.
				    						if(tx >= 0 && tx <= mapColumns) {
				    							
				    							if(ty >= 0 && ty <= mapRows) {
				    								
				    								cell = oLayer.getCell(tx, ty);
							    					boolean updated = false;
							    							
							    					// Whether the cell is missing, empty or already
							    					// painted, each path ends with a fresh
							    					// `createTileAt` edit for (tx, ty).
							    					if(cell != null) {
							    								
							    						if(cell.getTile() == null)
							    							cellEdit = MapUtil.createTileAt(oLayer, tx, ty);
							    							else
							    								updated = true;
							    								
							    					}
							    					else {
							    						cellEdit = MapUtil.createTileAt(oLayer, tx, ty);
							    					}
							    							
				    								if(updated)
				    									cellEdit = MapUtil.createTileAt(oLayer, tx, ty);
								    							
							    					if(compositeEdit != null)
							    						compositeEdit.addEdit(cellEdit);
				    								
				    								brush.placeTile(oLayer, tx, ty, null);
				    								++placedCount;
				    							}
				    						}
				    					}
									}							    						
								}
							}
						}
						else {
							// With nothing selected, the status hint shows once. A later call more
							// than 2 seconds on clears the flag, so the call after that shows it
							// again.
							if(!hintShown) {
								MainActivity activity = (MainActivity) state.host.activity;							 
								activity.showStatus(state.textBundle.get("select_any_tile"), true, true);
								hintShown = true;
								lastHintTime = System.currentTimeMillis();
							}
							else
								if(System.currentTimeMillis() - lastHintTime > 2000) {
									hintShown = false;
								}							
						}
						
						// The whole group placement is one history entry.
						if(compositeEdit != null) {
							/// record
							state.history.record(compositeEdit);
						}
					}
					else {
						/// SINGLE TILE BUILDER
						MapEditor.applyButtonTile(imgbtn);
						
						// The single-tile path takes its region and id from the checked button,
						// via `applyButtonTile` just above.
						ObjectTileLayer oLayer = lGroup.getLayer(lGroup.currentIndex);
						
						if(oLayer.isVisible()) {
							
							/// check if grid is painted or not
							TiledMapTileLayer.Cell oldCell = oLayer.getCell(cell_x, cell_y);
							// An edit is made when the cell is missing or already holds a tile. A
							// cell that exists but has no tile gets painted without a history
							// entry.
							boolean updated = false;
							
							if(oldCell != null) {
								
								if(oldCell.getTile() != null)
									updated = true;
								
							}
							else
								updated = true;
							
							if(updated)
								cellEdit = MapUtil.createTileAt(oLayer, cell_x, cell_y);
							
							brush.placeTile(oLayer, cell_x, cell_y, null);
							++placedCount;
						}
					 
						if(cellEdit != null)
							state.history.record(cellEdit);
					}
				} 				
			}
			else if(eraseMode) {
				
				// Erasing records an edit only when the cell held a tile.
				cellEdit = eraseCell(lGroup, cell_x, cell_y);
				if(cellEdit != null)
					state.history.record(cellEdit);							
				
			}			
			else {
				/// BUCKET FILL with the tile checked in the tile strip
				ImageButton imgbtn = ((MapEditorScreen) state.host.screen).getCheckedButton();
				// The flood fill needs a checked tile button. It runs on a new thread with the
				// layer, the start cell and the brush's region and id.
				if(imgbtn != null) {
					MapEditor.applyButtonTile(imgbtn);
					new Thread(new FloodFillTask(layer, new Vector2(cell_x, cell_y), brush.defaultRegion, brush.tileId)).start();
				}
			}
		}
	}
	  
	/**
	 * Clears one cell of the current layer, if that layer is visible, and counts the removal even
	 * when the cell was already empty. It returns an edit made before clearing, only when a tile
	 * was present, and returns null otherwise or when the group is null.
	 */
	public final TileEdit eraseCell(LayerGroup lGroup, int cell_x, int cell_y) {
		
		TileEdit cellEdit = null;
		
		if(lGroup != null) {
			
			ObjectTileLayer oLayer = lGroup.getLayer(lGroup.currentIndex);
			
			if(oLayer.isVisible()) {
				
				TiledMapTileLayer.Cell oldCell = oLayer.getCell(cell_x, cell_y);
				
				if(oldCell != null) {
					
					if(oldCell.getTile() != null) 
						cellEdit = MapUtil.createTileAt(oLayer, cell_x, cell_y);										
				}				
				
				/// delete now
				oLayer.setCell(cell_x, cell_y, null);
				++removedCount;
			}			
		}		
		return cellEdit;
	}
	
	public final void flipCells(boolean flipVertical) {		
		
		// Flipping acts on `selectedCells` only while `selection` slot 0 is zero or more.
		boolean select_cell = selection[0] >= 0 ? true : false;
		
		if(select_cell) {
			
			Array<TiledMapTileLayer.Cell> list = selectedCells;
			list.shrink();
			
			if(list.size > 0) {
				
				for(TiledMapTileLayer.Cell cell : list) {
					
					if(cell != null) {
						
						TiledMapTile tile = cell.getTile();
						
						if(tile != null) {
							
							/// flip texture now
							TextureRegion r = tile.getTextureRegion();
							// The tile gets a new region copied from its old one, and only the
							// copy is flipped. The cell's own flip flag is toggled as well.
							TextureRegion rOut = new TextureRegion(r);
							tile.setTextureRegion(rOut);
							
							if(flipVertical) 
								rOut.flip(false, true);								
							else
								rOut.flip(true, false);  	
							
							//// update cell flip flags							 
							
							if(flipVertical) {
								cell.setFlipVertically(!cell.getFlipVertically());
							}
							else {
								cell.setFlipHorizontally(!cell.getFlipHorizontally());
							}								
						}
					}					
				}
			}
		}
	}
	
	/**
	 * Moves the camera to the stored offset inside the map bounds.
	 */
	@Override
	public final void update() {
		
		// `cameraX` and `cameraY` are offsets from the map's lower-left corner, so moving `bounds`
		// moves the camera with it.
		float newX = cameraX + bounds.x;
		float newY = cameraY + bounds.y;
		
		camera.position.x = newX;
		camera.position.y = newY;	    
	}
	
	/**
	 * Rewrites `pos` in place. x becomes the cell's left edge, column times width plus `bounds.x`.
	 * y becomes the cell's top, row times height plus one tile height, without `bounds.y`. With 32
	 * px tiles, column 2 and row 3 give (`bounds.x` + 64, 128).
	 */
	public final void snapToGrid(Vector2 pos) {
		
		float x = pos.x, y = pos.y;
		Rectangle bounds = this.bounds;
		int w = this.tileWidth;
		int h = this.tileHeight;
		
		Vector2 rel = MapUtil.absScaledDelta(x, y, bounds.x, bounds.y, w, h);
		float v1 = ((int) rel.x * w) + bounds.x;
		float v2 = ((int) rel.y * h) + h;
		
		pos.x = v1;
		pos.y = v2;
	}
	
	public final void pushObjectEvent() {
		
		MapObject object = this.pendingObject;
		// Clearing the field before recording makes a second call do nothing.
		if(object == null) return; /// this tap placed nothing
		this.pendingObject = null;
		
		final MapState state = MapState.instance;
		// The edit goes to the layer that is current when this runs, which is the layer the tap
		// used.
		ObjectTileLayer layer = state.layerGroup.getLayer(
				state.layerGroup.currentIndex);
		
		// Records an `ObjectRemoveEdit` for the object that was just placed.
		ObjectRemoveEdit objEdit = new ObjectRemoveEdit(layer, object);		
		state.history.record(objEdit);
	}	

	/**
	 * Passes the drag offset and mode flag to the overlay, then updates all renderers.
	 * @param flag = mode flag for the overlay
	 * @param f = true while dragging
	 */
	public final void notifyRenderers(int flag, boolean f) {
 
		if(f) {
			// Each axis gets a delta only when the saved target coordinate is positive. With the
			// target at (500, 300) and the camera at (400, 300), the deltas are 100 and 0.
			if(cameraTarget.x > 0) 
				overlay.dragDeltaX = cameraTarget.x - camera.position.x; 
			else
				overlay.dragDeltaX = 0;
			
			if(cameraTarget.y > 0)
				overlay.dragDeltaY = cameraTarget.y - camera.position.y;
			else
				overlay.dragDeltaY = 0;
		}
		else {
			overlay.dragDeltaX = 0;
			overlay.dragDeltaY = 0;
		}
		
		// The flags are set before the loop so that every renderer's `update()` sees this call's
		// values.
		this.overlay.dragging = f;
		this.overlay.state = flag;
		
		if(this.renderers != null) {
			for(int i = 0; i < this.renderers.size; i++) {
				Updatable item = this.renderers.get(i);	        	
				
				if(item != null) {
					item.update();        		
				}
			}
		}
	}
	
	public final void centerView() {
		
		if(this.cameraTarget != null) {
			// The old camera position is saved first so `notifyRenderers` can compute how far the
			// camera jumped.
			cameraTarget.set(camera.position.x, camera.position.y);
			// Centers on the middle of the map. For 20 by 10 tiles of 32 px with `bounds.x` 74,
			// the camera goes to (394, 160).
			camera.position.x = (mapWidthPx / 2) + bounds.x;
			camera.position.y = (mapHeightPx / 2) + bounds.y;		 
			
			overlay.repositionPending = true;
			this.notifyRenderers(1, true);
		}		
	}
	
	/**
	 * Replaces `bounds` with a new Rectangle, so code holding the old one keeps stale values.
	 */
	public final void setMapSize(int cols, int rows, int tileW, int tileH) {

	    mapColumns = cols;
	    mapRows = rows;
	    this.tileWidth = tileW;
	    this.tileHeight = tileH; 
	    mapWidthPx = tileW * cols;
	    mapHeightPx = tileH * rows;
	    // The map sits 74 scaled units from the left edge and at y 0.
	    bounds = new Rectangle(74 * AppSettings.instance.scale, 0, mapWidthPx, mapHeightPx);	 

	    // `drawLayer` only allocates this grid when it is null, and indexes it with each layer's
	    // width and height, so layers must not exceed this size.
	    FloodFill.shared.grid = new int[cols][rows];

	}	
	
	public final void resetResources() {

		 // Scale below 1.6 gives a zoom of 0.5, and 1.6 through 2 gives 0.25. Only scales above 2
		 // reach 0.3, because the middle branch is tested first.
		 float sx = AppSettings.instance.scale;
		 
		 if(sx < 1.6)
			 zoom = 0.5f;
		 else
			 if(sx >= 1.6 && sx <= 2)
				 zoom = 0.25f;
			 else
				 if(sx >= 2)
					 zoom = 0.3f;
		 
	      // Afterwards the batch, shapes, font, stamp texture and camera are null, so nothing may
	      // draw until they are recreated.
	      if(backgroundImage != null) {

	          regionTexture = null;

	          /// dispose now
	          backgroundImage.dispose();
	          backgroundImage = null;
	      }

	      if(batch != null) {
	          batch.dispose();
	          batch = null;
	      }
	      
	      if(shapes != null) {
	          shapes.dispose();
	          shapes = null;
	      }

	      if(stampTexture != null) {

	          stampTexture.dispose();
	          stampTexture = null;
	      }

	      if(font != null) {

	          font.dispose();
	          font = null;
	      }
	      
	      if(camera != null) {
	          camera = null;
	      }
	       
	      // Clears the draft points but keeps the array itself.
	      if (polygonPoints != null) {
	          polygonPoints.clear();
	      }

	      ///  remove the polygon button from the stage
	      final MapEditorScreen screen =
	              (MapEditorScreen) MapState.instance.host.screen;
	      
	      // The screen must be a `MapEditorScreen` or null, because of the cast above.
	      if(screen != null && screen.stage != null) {
	    	 
	          for(Iterator<Actor> iter = screen.stage.getActors().iterator();
	              iter.hasNext(); ) {
	              Actor a = iter.next();
	              String aname = a.getName();

	              // Only the first actor named "polygon" is removed.
	              if(aname != null && aname.equals("polygon")) {
	                  a.clear();
	                  a.remove(); //// remove button from stage
	                  break;
	              }
	          }	       
	      }
	      
	      if(this.overlay != null)
	    	  overlay.dispose();
	}

	/**
	 * Draws one layer: tiles reachable from the camera center, or the layer's objects.
	 */
	public final void drawLayer(ObjectTileLayer layer) {
		
		// Hidden or null layers draw nothing, including guidelines.
		if(layer == null || !layer.isVisible()) {
			return;
		}
		
		//// TILED LAYER
		if(layer.layerType == 1) {	
			
			// Layer type 1 is drawn as tiles; any other type falls through to object drawing. The
			// batch alpha is set to the layer's opacity.
			Color color = batch.getColor();
			batch.begin();
			
			/// set color
			color.a = layer.getOpacity();
			batch.setColor(color);
			
			// Tiles are not drawn by scanning the whole layer. A breadth-first walk from the cell
			// under the camera center collects only the cells whose corner lies in the padded
			// view, and the shared FloodFill holds the walk's state between frames.
			FloodFill fill = FloodFill.shared;
			OrthographicCamera camera = this.camera;
			
			int width = layer.getWidth();
			int height = layer.getHeight();
			int tileW = MapUtil.getTileWidth();
			int tileH = MapUtil.getTileHeight();
			float margin = AppSettings.instance.scale * 50;
			
			if(fill.grid == null) {
				fill.grid = new int[width][height];
			}
			
			/// reset cells marked by the previous pass
			IntArray marked = fill.marked;
			
			// Cells visited by the previous frame are reset to 0 first. Marks beyond the current
			// layer size are not written.
			for(int i = 0; i < marked.size - 1; i += 2) {
				
				int mx = marked.get(i);
				int my = marked.get(i + 1);
				
				if(mx < width && my < height)
					fill.grid[mx][my] = 0;
				else
					marked.shrink();
			}
			
			marked.clear();
			
			IntArray floodPairs = fill.filled;
			floodPairs.clear();
			
			Queue queue = fill.queue;
			queue.clear();
			
			/// visible area of the camera plus a margin
			Rectangle view = fill.viewBounds;
			// The view is the viewport scaled by camera zoom, plus a margin, centered on the
			// camera. An 800 by 480 viewport at zoom 0.5 and scale 1 gives 450 by 290.
			float viewW = camera.viewportWidth * camera.zoom + margin;
			float viewH = camera.viewportHeight * camera.zoom + margin;
			view.set(camera.position.x - viewW / 2f, camera.position.y - viewH / 2f, viewW, viewH);
			
			final MapState state = MapState.instance;
			Rectangle mapBounds = state.editor.bounds;
			Vector2 start = MapUtil.absScaledDelta(camera.position.x, camera.position.y, 
					mapBounds.x, mapBounds.y, tileW, tileH);
			
			// The start cell is updated only while the camera center is on the map; otherwise the
			// previous start is kept.
			if(start.x >= 0 && start.x < width) {
				
				if(start.y >= 0 && start.y < height) {
					fill.startCol = (int) start.x;
					fill.startRow = (int) start.y;
				}
			}
			
			/// flood fill visible cells starting at the camera center
			if(fill.startCol >= 0 && fill.startRow >= 0) {
				
				// The start cell is accepted without a view check. Each neighbor must have its
				// lower-left corner inside the view and lie within the layer, and grid value 1
				// stops a cell from being queued twice.
				fill.grid[fill.startCol][fill.startRow] = 1;
				queue.addLast(fill.startCol);
				queue.addLast(fill.startRow);
				marked.add(fill.startCol);
				marked.add(fill.startRow);
				floodPairs.add(fill.startCol);
				floodPairs.add(fill.startRow);
				
				while(!queue.isEmpty()) {
					
					int col = (Integer) queue.removeFirst();
					int row = (Integer) queue.removeFirst();
					
					for(int k = 0; k < FloodFill.dirX.length; k++) {
						
						int nx = FloodFill.dirX[k] + col;
						int ny = FloodFill.dirY[k] + row;
						
						if(view.contains(nx * tileW + mapBounds.x, ny * tileH + mapBounds.y) 
								&& nx >= 0 && nx < width && ny >= 0 && ny < height) {
							
							int[] column = fill.grid[nx];
							
							if(column[ny] == 0) {
								column[ny] = 1;
								marked.add(nx);
								marked.add(ny);
								queue.addLast(nx);
								queue.addLast(ny);
								floodPairs.add(nx);
								floodPairs.add(ny);
							}
						}
					}
				}
			}
			
			// Every visited cell is drawn at its pixel position, using the editor's tile size and
			// `bounds`.
			for(int i = 0, n = floodPairs.size - 1; i < n; i += 2) {
				    
	        	int tx = floodPairs.get(i);
	        	int ty = floodPairs.get(i + 1);			        	
	        	
	        	float tx0 = this.tileWidth * tx;
	        	float ty0 = this.tileHeight * ty;
	        	
	        	tx0 += bounds.x;
	        	ty0 += bounds.y;		        	
	        	
	        	TiledMapTileLayer.Cell cell = layer.getCell(tx, ty);			        	
	        	
	        	TiledMapTile tile = null;
	        	
	        	if(cell != null) 
	        		tile = cell.getTile();
		     
	        	if(tile != null) {
	        		
	        		int id = tile.getId();
					
	        		// The tile id is looked up in every tileset's animation list. The first entry
	        		// whose first-frame id matches is drawn with its current frame instead of the
	        		// static region.
	        		ArrayMap.Values values = state.palette
					   .animationsByTileset.values();
					
					/// search animated tiles for id
					AnimatedTileSet frame = null;
					
					if(values != null) {
						
						search:	
							while(values.hasNext()) {
						 
							 Array list = (Array) values.next();
							 
							 if(list != null && list.size > 0) {
								
								 for(Object entry : list) {
									 
									 AnimatedTileSet item = (AnimatedTileSet) entry;
									 
									 if(id == item.firstFrameId) {
										 frame = item;
										 break search;
									 }
								 }
							 }
						} 
					}
					
					if(frame != null) {
						
						StaticTiledMapTile tmile = frame.getCurrentTile();
						
						if(tmile != null) {
							/// draw animated tile now
							batch.draw(tmile.getTextureRegion(), tx0, ty0);
						}	
					}
					else {
						TextureRegion region = tile.getTextureRegion();
						
	        			if(region != null) {
	        				batch.draw(region, tx0, ty0);
	        			}													   				
					}		        		
	        	} 
	        }
			 
			// Tile layers return here, so guidelines are drawn only for object layers.
			batch.end();
			return;
		} 
		
		MapObjects objects = layer.objects;
		int count = objects.getCount();
									
		if(count > 0) {
			 
			// This view ignores camera zoom. An object is drawn when its anchor point lies in it,
			// or regardless of position when `zoom` is at least 0.97.
			final float halfWidth = camera.viewportWidth/2;
        	final float halfHeight = camera.viewportHeight/2;
        	
        	final float xMin = camera.position.x - halfWidth;
        	final float xMax = camera.position.x + halfWidth;
        	final float yMax = camera.position.y + halfHeight;
        	final float yMin = camera.position.y - halfHeight;
        	
	        for(int objectIndex = 0; objectIndex < count; objectIndex++) { 
	        	
	        	// Each object is drawn with its layer's opacity as alpha.
	        	float obalpha = layer.getOpacity();
	        	MapObject object = objects.get(objectIndex);	

	        	if(object instanceof RectangleObject) {
	        		
	        		 RectangleObject rectObj = (RectangleObject) object;
	        		 Rectangle p = rectObj.getRectangle();
	        					        		 
	        		//// draw object only if it's visible in
	        		//// current map view
	        		if(inBounds(p.x, p.y, xMin, xMax, yMin, yMax)) {	
	        			drawRectangle(rectObj, p, obalpha);
	        		}
	        		else
	        			if(zoom >= 0.97f) {
	        				drawRectangle(rectObj, p, obalpha);
	        			}
	        	}
	        	else {
	        		if(object instanceof EllipseObject) {
	        			
	        			EllipseObject ellipseObj = (EllipseObject) object;
		        		Ellipse p = ellipseObj.getEllipse();
		        		 
		        		//// draw object only if it's visible in
		        		//// current map view
		        		if(inBounds(p.x, p.y, xMin, xMax, yMin, yMax)) {	
		        			drawEllipse(ellipseObj, obalpha);
		        		}
		        		else
		        			if(zoom >= 0.97f) {
		        				drawEllipse(ellipseObj, obalpha);
		        			}
		        		
	        		}
	        		else {
	        			// Polygons and polylines are anchored at their position, circles at their
	        			// center, and the other objects at their x and y.
	        			if(object instanceof PolygonObject) {
	        		
	        				PolygonObject polygonObj = (PolygonObject) object;
	        				Polygon p = polygonObj.getPolygon();
	        				
	        				float x2 = p.getX();
	        				float y2 = p.getY();
	        				
	        				if(inBounds(x2, y2, xMin, xMax, yMin, yMax)) {
	        					this.drawPolygon(polygonObj, obalpha);
	        				}
	        				else {
	        					if(zoom >= 0.97f) {
	        						this.drawPolygon(polygonObj, obalpha);
	        					}
	        				}
				        }
	        			else
	        				if(object instanceof CircleObject) {
	        					
	        					CircleObject circleObj = (CircleObject) object;
	        					Circle c = circleObj.getCircle();
	        					
	        					if(inBounds(c.x, c.y, xMin, xMax, yMin, yMax)) {
	        						this.drawCircle(circleObj, obalpha);
	        					}
	        					else {					        						
	        						if(zoom >= 0.97f) {
	        							this.drawCircle(circleObj, obalpha);
	        						}				        						
	        					}
	        				}
	        				else 
	        					if(object instanceof PolylineObject) {
	        					
	        						PolylineObject polyObj = (PolylineObject) object;
	        						Polyline pol = polyObj.getPolyline();
	        						float x2 = pol.getX();
	        						float y2 = pol.getY();
	        						
	        						if(inBounds(x2, y2, xMin, xMax, yMin, yMax)) {
	        							this.drawPolyline(polyObj, obalpha);
	        						}
	        						else {
	        							if(zoom >= 0.97f) {
	        								this.drawPolyline(polyObj, obalpha);
	        							}
	        						}
	        					}
	        					else 
	        						if(object instanceof TileObject) {
	        							
	        							TileObject tileObj = (TileObject) object;
	        							float x2 = tileObj.getX(), y2 = tileObj.getY();
	        						
	        							if(inBounds(x2, y2, xMin, xMax, yMin, yMax)) {
	        								this.drawTileObject(tileObj, obalpha);
	        							}
	        							else {
	        							  if(zoom >= 0.97f)	{
	        								  this.drawTileObject(tileObj, obalpha);
	        							  }
	        							}
	        						}
					 }
	        	}
	        }
		}
		
		// draw guidelines
		if (guideLines != null && AppSettings.instance.vertexEditing) {
			
			ShapeRenderer shape = shapes;
			shape.begin(ShapeRenderer.ShapeType.Line);
			shape.setColor(Color.GREEN);
			 
			// `guideLines.scale` lines, each 1 px higher than the last, thicken the two guide
			// lines. For example, scale 3 draws three parallel lines per guide.
			for(int i = 0; i < guideLines.scale; i++) { 
				shape.line(guideLines.origin.x, guideLines.origin.y + i, 
						guideLines.rightPoint.x, guideLines.rightPoint.y + i);
				shape.line(guideLines.origin.x, guideLines.origin.y + i,
						guideLines.downPoint.x, guideLines.downPoint.y + i);
			}
			
			// The two guide bounds are outlined with `MapUtil.drawBorderRects`, using 2 as its
			// last argument.
			MapUtil.drawBorderRects(shape, guideLines.rightBounds, 2);
			MapUtil.drawBorderRects(shape, guideLines.downBounds, 2);
			shape.end();
		} 
	}	
	
	public final int nextObjectId(ObjectTileLayer curLayer) {
		
		// An empty layer, or one holding only unknown types, yields 0, so the first new object
		// gets id 1.
		int maxId = 0;
		
		objectIds.clear();
	    
		for(MapObject object : curLayer.objects) {
			 
			int id = 0;
	         
	         if(object instanceof RectangleObject) { 
	         	 /// rectangle
	             id = ((RectangleObject) object).objectId;
	         }
	         else
	             if(object instanceof EllipseObject) 
	             {	       
	                 id = ((EllipseObject) object).objectId;
	             }
	             else
	                 if(object instanceof PolylineObject) {
	                    
	                     id = ((PolylineObject) object).objectId;
	                 }
	                 else
	                     if(object instanceof PolygonObject) {	        
	                      
	                         id = ((PolygonObject) object).objectId;
	                     }
	                     else
	                         if(object instanceof CircleObject) {	        
	                       
	                             id = ((CircleObject) object).objectId;
	                         }
                         else
                    	 if(object instanceof TileObject) {	        
                        	 
                             id = ((TileObject) object).objectId;
                     }
	         
	         // Objects of other types are counted as id 0.
	         objectIds.add(Integer.valueOf(id));
	     }

	     for(int id : objectIds) {
	         try
	         {
	             if(id > maxId)
	                 maxId = id;
	         }
	         catch(NoSuchElementException e) {
	             e.printStackTrace();
	         }
	     }

	     return maxId;
	}
	
	public final void updateCircleRadius(MapObject object) {
	    
		ArrayMap properties = MapUtil.getPropertyMap(object);
		
	    // Width and height may be stored as Integer or Float. For width 64 and height 40, the
	    // radius becomes 32.
	    float rx = properties.get("width") instanceof Integer ? 
	            (int) properties.get("width") : (float) properties.get("width");
	    float ry = properties.get("height") instanceof Integer ?
	            (int) properties.get("height") : (float) properties.get("height");
	    
	    hitCircle.setRadius(Math.max(rx, ry)/2f);
	}
	
	/**
	 * Converts each queued cell to screen pixels and paints it. For 32 px tiles, column 3, row 2
	 * and `bounds.x` 74 give (170, 64). `paintTile` still checks `touchPoint` for the map test, so
	 * queued cells are only painted while the touch point is on the map.
	 */
	public static void flushPointsToTiles(MapEditor editor) {
		
		Array<Integer> pendingPoints = editor.pendingPoints;
		
		/// remove points from pool
		for (int i = 0; i < pendingPoints.size; i += 2) {
			
			float px = pendingPoints.get(i);
			float py = pendingPoints.get(i + 1);			 
			
			float x = px * editor.tileWidth;
			float y = py * editor.tileHeight;
				
			x += editor.bounds.x;
			y += editor.bounds.y;
			
			editor.paintTile(x, y);
	    }
		
		// The queue is emptied after replay, so each point is used once.
		pendingPoints.clear();
		pendingPoints.shrink();
	}
	
	/**
	 * Closed test: points on any edge count as inside.
	 */
	public static boolean inBounds(float x, float y, float xmin, 
			float  xmax,  float ymin,  float ymax) {
		
		return (x >= xmin && x <= xmax) && 
				(y >= ymin && y <= ymax);
	}

	
	public final void drawRectangle(RectangleObject rectObj, Rectangle rect, float alpha) {

	    float w = rect.width, h = rect.height;
	    float x = rect.x, y = rect.y;
	    // Blending is switched on so that the layer's opacity shows through, and off again
	    // afterwards.
	    Gdx.gl.glEnable(GL20.GL_BLEND);
	    Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

	    shapes.setColor(0.8352941f, 0f, 0.9764706f, alpha);
	    shapes.begin(ShapeRenderer.ShapeType.Filled);
	    shapes.rect(x, y, w, h);
	    shapes.end();
	    Gdx.gl.glDisable(GL20.GL_BLEND);

	    // Caption text is drawn at the rectangle's upper-left corner, and the name label at its
	    // lower-left corner.
	    if(rectObj.text != null) {
	        batch.begin();
	        font.draw(batch, rectObj.text, x, y + h);
	        batch.end();
	    }
	    
	    // draw label
	    if(alpha > 0) {
	        this.drawLabel(rectObj, x, y);
	    }
	}
	
	public final void drawPolyline(PolylineObject polyObj, float alpha) {
		
		// The circle radius defaults to half the tile size, using integer division, until the
		// stored width and height replace it.
		float pointX = 0.0f, pointY = 0.0f, m_radius = MapUtil.getTileSize()/2;
		    
		ArrayMap properties;
		 
		Polyline polygon = polyObj.getPolyline();
		
		float[] pointArray = polygon.getVertices();
		 
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		shapes.setColor(0.8352941f, 0f, 0.9764706f, alpha);
		shapes.setAutoShapeType(true);
		shapes.begin();
		shapes.set(ShapeRenderer.ShapeType.Filled);
		
		// A polyline with at most one point falls back to the shared draft points.
		if(pointArray.length <= 0) {
			pointArray = polygonPoints.shrink();
		}
			    	  
		// With at most one point, only a circle at the polyline's position is drawn, and only when
		// the draft holds at least one pair.
		if(pointArray.length <= 2) {
		   pointArray = polygonPoints.shrink();
		   
		   if(pointArray.length > 0) {
			   
			   	if(pointArray.length > 1) {
			   		shapes.circle(polygon.getX(), polygon.getY(), m_radius); 
			   	}
		  }  	    		
    	}
		else
			if (pointArray.length >= 4) {
		
				// The loop stops when the next index wraps to 0, so the closing segment from the
				// last point to the first is skipped. With 6 floats it draws p0 to p1 and p1 to
				// p2, then the circle.
				for(int i = 0; true; i += 2) {
			
			        int _i2 = (i + 2) % pointArray.length;
			        float x1 = pointArray[i];
			        float y1 = pointArray[i + 1];
			        float x2 = pointArray[_i2];
			        float y2 = pointArray[_i2 + 1];
			        
			        if(_i2 != 0)
			        	shapes.rectLine(x1, y1, x2, y2, AppSettings.instance.scale * 6 * zoom);  // line weight	        
			        	
			        if(_i2 == 0) {
			        	 
			        	pointX = polygon.getX();
			        	pointY = polygon.getY();
			        	
			        	properties = MapUtil.getPropertyMap(polyObj);	
 
			        	if(properties.containsKey("width")) {
			        				        			 
			        		float rx = properties.get("width") instanceof Integer ? (int) properties.get("width") : 
			        			(float) properties.get("width");
			        		 
			        		float ry = properties.get("height") instanceof Integer ? (int) properties.get("height") :
			        			(float) properties.get("height");
			        		 
			        		// The circle radius becomes half the larger of the stored width and
			        		// height.
			        		m_radius = Math.max(rx, ry)/2;
			        		
			        		// keep the first vertex at the polyline position
			        		float[] p = polygon.getVertices();
			        		// The first vertex is rewritten to the polyline's position each time
			        		// it is drawn.
			        		p[0] = pointX;
			        		p[1] = pointY;
			        	}	
			        
			        	shapes.circle(pointX, pointY, m_radius);
			        	break;
			        }
			   }
		}
					
				shapes.end();
			  
				Gdx.gl.glDisable(GL20.GL_BLEND);
				shapes.setAutoShapeType(false);
		    
				// draw label
				if(alpha > 0)
			   this.drawLabel(polyObj, pointX, pointY);
	}

	
	public final void drawPolygon(PolygonObject polyObj, float alpha) {
		    
		float pointX = 0.0f, pointY = 0.0f;
			
		Polygon polygon = polyObj.getPolygon();
			 
		/// use polygon first				 
		float[] pointArray = polygon.getVertices();
			    
		// A polygon with no vertices yet shows the shared draft points instead.
		if(pointArray.length <= 0) {
			pointArray = polygonPoints.shrink(); /// use draft points
		}
		
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		shapes.setColor(0.8352941f, 0f, 0.9764706f, alpha);
		shapes.setAutoShapeType(true);
		shapes.begin();
		shapes.set(ShapeRenderer.ShapeType.Filled);
		
		// With more than two points, each segment is drawn and the closing segment is included.
		// With 6 floats it draws p0 to p1, p1 to p2 and p2 to p0, then the circle.
		if (pointArray.length > 4) {
			
			for(int i = 0; true; i += 2) {
		
		        int _i2 = (i + 2) % pointArray.length;
		        float x1 = pointArray[i];
		        float y1 = pointArray[i + 1];
		        float x2 = pointArray[_i2];
		        float y2 = pointArray[_i2 + 1];
		 
		        // Line weight is scale × 6 × zoom; for example, scale 1.5 and zoom 0.5 give 4.5.
		        float m_radius = AppSettings.instance.scale * 6 * zoom;  /// line weight
		        shapes.rectLine(x1, y1, x2, y2, m_radius);	        
		        	
		        if(_i2 == 0) {
		        	 
		        	 pointX = polygon.getX();
		        	 pointY = polygon.getY();
		        	 
		        	 /// keep the first vertex at the polygon position
		        	 if(pointX != pointArray[0] || pointY != pointArray[1]) {
			        	 
			        	 // The first vertex is rewritten to the polygon's position each time it is
			        	 // drawn.
			        	 pointArray[0] = pointX;
			        	 pointArray[1] = pointY;
		        	 }
		        	
		        	 /// Draw circle now
		        	 float radius = Math.max(MapUtil.getObjectWidth(polyObj), 
		        			 MapUtil.getObjectHeight(polyObj))/2f;
		        	 
		        	 // The circle's radius is half the larger of the object's width and height
		        	 // from MapUtil.
		        	 shapes.circle(pointX, pointY, radius);
		        	 break;
		       }
			}
		}
		else
		{
			float size = MapUtil.getTileSize();
			
		    // One point gives a circle of half the tile size. Two points give one segment plus a
		    // circle on the first point, and an empty array draws nothing.
		    if(pointArray.length > 0 && pointArray.length <= 2) {
		        shapes.circle(pointArray[0], pointArray[1], size/2);
		    }
		    else {
		    	
		        if(pointArray.length == 4) {	        			
		            shapes.rectLine(pointArray[0], pointArray[1], pointArray[2], pointArray[3],
		                    AppSettings.instance.scale * 6 * zoom);
		            shapes.circle(pointArray[0], pointArray[1], size/2);
		        }
		    }
		}			
		  
		shapes.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
		shapes.setAutoShapeType(false);
		    
		 //draw label
		if(alpha > 0)
			this.drawLabel(polyObj, pointX, pointY);
	}

	
	public final void drawEllipse(EllipseObject ellipseObj, float alpha) {

	    Ellipse ellipse = ellipseObj.getEllipse();
	    float x = ellipse.x, y = ellipse.y;
	    float w = ellipse.width, h = ellipse.height;
	    
	    if(x!=x||y!=y||w!=w||h!=h) ellipse.set(x, y, w, h);

	    Gdx.gl.glEnable(GL20.GL_BLEND);
	    Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	    shapes.setColor(0.8352941f, 0f, 0.9764706f, alpha);
	    shapes.begin(ShapeRenderer.ShapeType.Filled);	   
	    // The filled ellipse uses (x, y) as its lower-left corner, and the label is drawn there
	    // too.
	    shapes.ellipse(x, y, w, h);
	    shapes.end();
	    Gdx.gl.glDisable(GL20.GL_BLEND);
	    
	    // draw label
	    if(alpha > 0) 
		    this.drawLabel(ellipseObj, x, y);
	}
	
	
	/**
	 * Draws a filled circle around the stored center, with a name label at the center.
	 */
	public final void drawCircle(CircleObject circleObj, float alpha) {

	    Circle c = circleObj.getCircle();
	    float x = c.x, y = c.y, radius = c.radius;

	    if(x!=x||y!=y||radius!=radius) c.set(x, y, radius);

	    Gdx.gl.glEnable(GL20.GL_BLEND);
	    Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	    shapes.setColor(0.8352941f, 0f, 0.9764706f, alpha);
	    shapes.begin(ShapeRenderer.ShapeType.Filled);	   
	    shapes.circle(x, y, radius);
	    shapes.end();
	    Gdx.gl.glDisable(GL20.GL_BLEND);
	    
	    // draw label
	    if(alpha > 0)
		    this.drawLabel(circleObj, x, y);
	}
	
	public final void drawLabel(MapObject mObj, float x, float y) {
	    
	  // Only the name property is drawn. The empty name that `putObjectProperties` writes still
	  // makes a call that shows nothing.
	  ArrayMap properties = MapUtil.getPropertyMap(mObj);
	    String name = (String) properties.get("name");

	    if(name != null) {
	        batch.begin();
	        font.draw(batch, name, x, y);
	        batch.end();
	    }
	}
	
	public final void drawTileObject(TileObject obj, float alpha) {
		
		 TextureRegion t = obj.getTextureRegion();
		
		 // Drawn size is the region size times the object's scale. A scale of zero or less keeps
		 // the region's own size on that axis.
		 float t_width = t.getRegionWidth(), t_height = t.getRegionHeight();
		 float scaleX = obj.getScaleX(), scaleY = obj.getScaleY();
		 
		 if(scaleX > 0)
			 t_width *= scaleX;
		 
		 if(scaleY > 0)
			 t_height *= scaleY;
	     
	     float x = obj.getX(), y = obj.getY();
						
		 // The batch keeps this alpha until another `setColor` changes it.
		 Color color = batch.getColor();		
		 color.a = alpha;
		 batch.setColor(color);
		 
		 batch.begin();		
		 batch.draw(t, x, y, t_width, t_height);
		 batch.end();
		  
	    // draw label
	    if(alpha > 0)
		    this.drawLabel(obj, x, y);
	}
  
	/**
	 * Same conversion as `flushPointsToTiles`, but each point is treated as a tap. Through
	 * `handleTap`, that can open dialogs, place objects or add draft vertices.
	 */
	public static void flushPointsToSelection(MapEditor editor) {
		
		Array<Integer> pendingPoints = editor.pendingPoints;
		
		/// remove points from pool
		for (int i = 0; i < pendingPoints.size; i += 2) {
			
			float px = pendingPoints.get(i);
			float py = pendingPoints.get(i + 1);
			
			float x = px * editor.tileWidth;
			float y = py * editor.tileHeight;
				
			x += editor.bounds.x;
			y += editor.bounds.y;
			
			// Cell (col, row) becomes (col × tileWidth + `bounds.x`, row × tileHeight +
			// `bounds.y`).
			editor.handleTap(x, y);
	    }
		
		pendingPoints.clear();
		pendingPoints.shrink();
	}	
	
	
	public final void refreshCells() {
		
		this.selectedCells.clear();
		this.selectedCoords.clear();
		
		/// fill lists
		this.pendingPoints.shrink();
	 	 
		// Rebuilds both selection lists from the queued pairs without clearing the queue. A
		// position with no cell adds null, which `flipCells` skips.
		for (int i = 0; i < pendingPoints.size; i += 2) {
	   
			Integer col = this.pendingPoints.get(i);
			Integer row = this.pendingPoints.get(i + 1);
			
			selectedCoords.add(col);
			selectedCoords.add(row);
			
			TiledMapTileLayer.Cell cell = MapState.instance.layerGroup
					.getLayer(MapState.instance.layerGroup
							.currentIndex)
							.getCell(col, row);
			
			selectedCells.add(cell);
		}
	}		 
	  
	public static void applyButtonTile(ImageButton imgbtn) {
		
		// The button's name must parse as an int tile id, or this throws NumberFormatException.
		int id = Integer.parseInt(imgbtn.getName());
		Drawable drawable = imgbtn.getStyle().up;
		TextureRegion r = null;
		
		// The region comes from a plain texture drawable or from the first frame of a
		// TimedFrameDrawable. Any other drawable leaves the brush unchanged.
		if(drawable instanceof TextureRegionDrawable) {
			r = ((TextureRegionDrawable) drawable).getRegion();
		}
		else
			if(drawable instanceof TimedFrameDrawable) {
				TimedFrameDrawable gifDrawable = (TimedFrameDrawable) drawable;
				r = gifDrawable.regions[0];
			}
		
		// This writes to MapState's tile builder, which is the editor's `brush`.
		if(r != null) {
			
			TileBuilder builder = MapState.instance.tileBuilder; 
			builder.defaultRegion = r;
			builder.tileId = id; 
		}
	}
	
	public final void drawCursor(float x, float y) {
		
	       Gdx.gl.glEnable(GL20.GL_BLEND);
	       Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

	       // A translucent red box, one tile in size, with its lower-left corner at (x, y).
	       shapes.setColor(1, 0, 0, 0.3f);
	       shapes.begin(ShapeRenderer.ShapeType.Filled);
	       shapes.rect(x, y, this.tileWidth, this.tileHeight);
	       shapes.end();

	     Gdx.gl.glDisable(GL20.GL_BLEND);
	}

}
