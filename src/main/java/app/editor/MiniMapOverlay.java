package app.editor;

import app.bytes.AppSettings;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Disposable;
import com.google.android.gms.internal.ads.mw;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/*
 * An on-screen mini-map.
 * This can display
 * a scaled equivalent of what is visible in the editor viewport.
 *
 * The active layer is rendered into the mini-map.
 */
public final class MiniMapOverlay extends InputAdapter implements Disposable, Updatable {
	
	// the mutation state
	public static final int STATE_IDLE = 1;
	public static final int STATE_GROWING = 2;
	public static final int STATE_SHRINKING = 3;

	public Vector2 minimapSize;
	public Vector2 minimapScale;
	public Rectangle viewport;

	public boolean dragging;
	public float dragDeltaX;
	public float dragDeltaY;

	// state for width and height based view rect mutations
	public int state;
	public int skipX;
	public int skipY;
	public int overflowX;
	public int overflowY;
	
	public final Batch batch;
	public final boolean flipped;
	public final OrthographicCamera camera;
	public final ShapeRenderer shapeRenderer;
	public final int screenWidth;
	public final int screenHeight;
	public final Vector3 touchPoint;
	public final Array listeners;
	public final ArrayMap textureCache;
	
	public final Vector2 mapSize;
	public final Vector2 lastPosition;
	public final Vector2 tmpOffset;
	public final Vector2 tmpCenter;
	
	public final Rectangle viewRect;
	public final Rectangle minimapRect;
	public final Rectangle minimapBounds;
	
	public boolean repositionPending;
	public boolean dirty;
	// the names of the layers whose texture build was started (update runs on the render thread)
	public final Set<String> buildStarted = new HashSet<>();

	/**
	 * Map size is in pixels, tiles times tile size, and the casts need Integer properties. A 40x20
	 * map of 32px tiles is 1280x640, giving a 150x75 minimap and a scale of about 0.117.
	 */
	public final void layout() {
		final var mapState = MapState.instance;
		final var properties = mapState.mapProperties;
		final int mapX = (int) properties.get("mapWidth");
		final int mapY = (int) properties.get("mapHeight");
		final int tileX = (int) properties.get("tileWidth");
		final int tileY = (int) properties.get("tileHeight");

		mapSize.set(mapX * tileX, mapY * tileY);
		
		// calculate minimap size
		final var size = new Vector2(150, 150);
		final float aspectRatio;
		// Only the longer side keeps 150. A square map stays 150x150.
		if (mapSize.x > mapSize.y) {
			aspectRatio = mapSize.x / mapSize.y;
			size.y = 150.0f / aspectRatio;
		}
		else if (mapSize.x < mapSize.y) {
			aspectRatio = mapSize.y / mapSize.x;
			size.x = 150.0f / aspectRatio;
		}
		minimapSize = size;
		
		// calculate scale 
		minimapScale = new Vector2(minimapSize.x / mapSize.x, minimapSize.y / mapSize.y);
		
		// The flipped overlay is placed from the top of the screen, and the other one at fixed
		// offsets from the bottom.
		float x = 90.0f * AppSettings.instance.scale;
		float y = screenHeight - (70.0f * AppSettings.instance.scale + minimapSize.y);
		if (!flipped) {
			x = 130.0f * AppSettings.instance.scale;
			y = 60.0f * AppSettings.instance.scale;
		}
		
		minimapBounds.set(x, y, minimapSize.x, minimapSize.y);
		
		// this is the main window that shows a reduced view of the map
		if (mapSize.x > screenWidth) {
			minimapRect.setWidth(screenWidth * minimapScale.x);
		}
		else {
			minimapRect.setWidth(minimapBounds.width);
		}
		
		if( mapSize.y > screenHeight){
			minimapRect.setHeight(screenHeight * minimapScale.y);
		}
		else {
			minimapRect.setHeight(minimapBounds.height);
		}
		
		// The viewport is the same object as minimapRect, so moving one moves the other.
		viewport = minimapRect;
		
		centerRect(minimapBounds, viewport);
	}
	
	// disposes the pixmaps
	public static void disposePixmaps(Pixmap[][] pixmaps) {
		// Null cells and cells already disposed are skipped, so a grid can be passed here more
		// than once.
		for (Pixmap[] cols : pixmaps) {
			for (int i = 0; i < cols.length; i++) {
				if (cols[i] != null && !cols[i].isDisposed()) {
					cols[i].dispose();
				}
			}
		}
	}
	
	// create a stitched pixmap for the minimap from 2 dimensional pixmap array
	// every cell is assumed to have the size of one tile
	public static Pixmap stitchPixmaps(Pixmap[][] pixmaps) {
		final var mapState = MapState.instance;
		final var properties = mapState.mapProperties;
		int tileWidth = (int) properties.get("tileWidth");
		int tileHeight = (int) properties.get("tileHeight");
		
		// Needs at least one row. Only a grid wider and taller than 250 is refused, so 300x100
		// tiles of 32px still allocates 9600x3200.
		final int columnCount = pixmaps[0].length;
		final int rowCount = pixmaps.length;
		
		// no stitched pixmap when the grid exceeds 250 on both axes
		if (columnCount > 250 && rowCount > 250) {
			return null;
		}
		
		// The caller owns the returned pixmap and must dispose it.
		final Pixmap pixmap = new Pixmap(columnCount * tileWidth, rowCount * tileHeight, Pixmap.Format.RGBA8888);
		int destY = 0;
		for (final Pixmap[] cols : pixmaps) {
			int destX = 0;
			for (final Pixmap data : cols) {
				if (data != null) {
					// Only one tile's area is copied from each cell, so larger cells are clipped.
					for (int y = 0; y < tileHeight; y++) {
						int pixelY = destY + y;
						for (int x = 0; x < tileWidth; x++) {
							int pixelX = destX + x;
							pixmap.drawPixel(pixelX, pixelY, data.getPixel(x, y));
						}
					}
				}
				destX += tileWidth;
			}
			destY += tileHeight;
		}
		
		return pixmap;
	}
	
	// returns a 2d grid of pixmaps, one per tile of the
	// provided tile layer
	public static Pixmap[][] toPixmaps(ObjectTileLayer layer) {
		final int width = layer.getWidth();
		final int height = layer.getHeight();
		
		// # rows, # cols
		final var pixmaps = new Pixmap[height][width];
		
		// populate each 2D slot with the appropriate cell
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				final TiledMapTileLayer.Cell cell = layer.getCell(x, y);
				final TiledMapTile tile;
				final TextureRegion texRegion;
				if (cell != null && (tile = cell.getTile()) != null && (texRegion = tile.getTextureRegion()) != null) {
					final var texture = texRegion.getTexture();
					final var textureData = texture.getTextureData();
					// The texture data is prepared on demand. When disposePixmap is true the
					// consumed pixmap belongs to us, so it is disposed after the region is copied.
					if (!textureData.isPrepared()) {
						textureData.prepare();
					}
					
					final var pixmap = new Pixmap(texRegion.getRegionWidth(), texRegion.getRegionHeight(), textureData.getFormat());
					final var sourcePixmap = textureData.consumePixmap();
					pixmap.drawPixmap(
							sourcePixmap,
							0, 0,
							texRegion.getRegionX(), texRegion.getRegionY(),
							texRegion.getRegionWidth(), texRegion.getRegionHeight());
					if (textureData.disposePixmap()) {
						sourcePixmap.dispose();
					}
		
					// always insert into array row
					// in the reverse position from map coords, y
					pixmaps[height - y - 1][x] = pixmap;
				}
			}
		}
		
		return pixmaps;
	}
	
	// centers a window in the onscreen representation
	public static void centerRect(Rectangle largerRect, Rectangle smallerRect) {
		float centerX = largerRect.x + largerRect.width / 2;
		float centerY = largerRect.y + largerRect.height / 2;
		// based on the viewport size
		
		float x = centerX - smallerRect.width / 2;
		float y = centerY - smallerRect.height / 2;
		
		smallerRect.x = x;
		smallerRect.y = y;
	}
	
	// returns a rect in screen coordinates, based on the mini-map scaling
	// to be used for view-rect mutation operations
	public final Rectangle computeViewRect(boolean negatively) {
		// these multipliers represent what to move in comparison to the on-screen minimap scale
		float multiplierX;
		float multiplierY;
		if (AppSettings.instance.compactMode) {
			multiplierX = 2.2f;
			multiplierY = 1.5f;
		}
		else {
			multiplierX = 3.2f;
			multiplierY = 2.5f;
		}
		float stepX = 0.0f; // width and x mutation area
		float stepY = 0.0f; // height and y mutation area
		if (mapSize.x > screenWidth) {
			stepX = minimapScale.x * multiplierX;
		}
		else if (mapSize.x <= screenWidth) {
			stepX = minimapScale.x * multiplierX;
		}
		
		if (mapSize.y > screenHeight) {
			stepY = minimapScale.y * multiplierY;
		}
		else if(mapSize.y <= screenHeight) {
			stepY = minimapScale.y * multiplierY;
		}
		
		// rect corner x, y to mutate
		float x = viewport.x;
		float y = viewport.y;
		
		// Growing moves the corner back by one step while the width grows by two, so the rect
		// stays centered.
		if (negatively) {
			// subtracting, not adding. used for growing
			x = x - stepX; 
			y = y - stepY;
		}
		else {
			x = x + stepX; 
			y = y + stepY;
		}
		
		float width = stepX * 2;
		float height = stepY * 2;
		
		// width and height double top and bottom corner
		viewRect.set(x, y, width, height);

		return viewRect;
	}
	
	/**
	 * The screen size and flipped must be set before layout runs. layout also needs mapSize,
	 * minimapRect and minimapBounds, but not the fields created after it.
	 */
	public MiniMapOverlay(Batch batch, boolean flipped) {
		this.batch = batch;
		this.flipped = flipped;
		this.shapeRenderer = new ShapeRenderer();
		this.screenWidth = Gdx.graphics.getWidth();
		this.screenHeight = Gdx.graphics.getHeight();

		// setup micro camera
		camera = new OrthographicCamera(screenWidth, screenHeight);
		camera.position.set(screenWidth / 2, screenHeight / 2, 0);
		if (!flipped) {
			// The rotation also applies to touch unprojection.
			camera.rotate(45.0f, 0, 0, 1);
		}
		camera.zoom = 1.0f;
		camera.update();

		touchPoint = new Vector3();
		listeners = new Array(false, 1);
		
		// these get initialized in layout
		mapSize = new Vector2();
		minimapRect = new Rectangle(); // this is the rect - as in the minimap representation
		minimapBounds = new Rectangle();
		
		layout();
		
		viewRect = new Rectangle(); 
		tmpOffset = new Vector2(); 
		lastPosition = new Vector2();
		tmpCenter = new Vector2();
		textureCache = new ArrayMap(1); // initial capacity
	}
	
	/**
	 * Returns the shared tmpCenter, which the next call overwrites.
	 */
	public final Vector2 centerOf(Rectangle r) {
		float x0 = r.x;
		float y0 = r.y;
		float w = r.width;
		float h = r.height;
		tmpCenter.x = x0 + w / 2;
		tmpCenter.y = y0 + h / 2;
		return tmpCenter;
	}
	
	@Override
	public final void dispose() {
		// clean up image cache
		for (int i = 0; i < textureCache.size; i++) {
			final var texture = (Texture) textureCache.getValueAt(i);
			texture.dispose();
		}
		if (textureCache != null) {
			textureCache.clear();
		}
		
		if (shapeRenderer != null) {
			shapeRenderer.dispose();
		}
	}

	@Override
	public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
		final var settings = AppSettings.instance;
		// Returning false lets other input processors get the touch.
		if (settings.minimapVisible == false)
			return false;
		
		touchPoint.set(screenX, screenY, 0);
		camera.unproject(touchPoint);
		
		final var c = touchPoint;
		
		// a touch inside the minimap bounds centers the viewport on it;
		// when the viewport moved on both axes, the editor position
		// is updated and the listeners are notified
		if (minimapBounds.contains(c.x, c.y)) {
			lastPosition.set(viewport.x, viewport.y);
			float vpX = c.x - (viewport.width / 2);
			float vpY = c.y - (viewport.height / 2);
			viewport.x = vpX;
			viewport.y = vpY;
			// The editor only moves when both coordinates changed.
			if (lastPosition.x == vpX || lastPosition.y == vpY) {
				// same
			}
			else {
				// different
				float scaleWidth = mapSize.x / minimapBounds.getWidth();
				float scaleHeight = mapSize.y / minimapBounds.getHeight(); 
				
				// offset of the viewport center from the minimap bounds origin
				Vector2 offset = centerOf(viewport);
				float posX = offset.x - minimapBounds.x;
				float posY = offset.y - minimapBounds.y;
				Vector2 middle = tmpOffset.set(posX, posY);
				
				var mapEditor = MapState.instance.editor;
				mapEditor.cameraX = middle.x * scaleWidth;
				mapEditor.cameraY = middle.y * scaleHeight;
				Iterator itr = listeners.iterator();
				while (itr.hasNext()) {
					Updatable u = (Updatable) itr.next();
					u.update();
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public final boolean touchDragged(int screenX, int screenY, int pointer) {
		touchPoint.set(screenX, screenY, 0);
		camera.unproject(touchPoint);
		
		final var c = touchPoint;

		// This only claims drags inside the minimap. It never moves the viewport.
		return minimapBounds.contains(c.x, c.y);
	}

		@Override
		public final void update() {
			// Exactly one branch runs per frame, and a pending reposition wins.
			if (repositionPending) {
				repositionPending = false;
				centerRect(minimapBounds, viewport);
			} else if (!dragging && state == STATE_IDLE) {
				final var mapState = MapState.instance;
				final var layerGroup = mapState.layerGroup;
				final var layerIndex = layerGroup.currentIndex;
				final var current = layerGroup.getLayer(layerIndex);
				
				if (current != null) {
					if (dirty) {
						dirty = false;
						layout();
					}
					
					// build the layer texture in the background if none is cached yet
					if (!textureCache.containsKey(current.getName()) && current.layerType == 1 && AppSettings.instance.minimapVisible && buildStarted.add(current.getName())) {
						new Thread(new mw(this, current, 11, false)).start();
					}
				}
				
			} else if (dragging) {
				// 0.0f equals -0.0f, so both zeros give no movement. The viewport moves against
				// the drag and only while its center stays inside the bounds.
				final float dx = dragDeltaX != -0.0f ? dragDeltaX * minimapScale.x : 0.0f;
				final float dy = dragDeltaY != -0.0f ? dragDeltaY * minimapScale.y : 0.0f;

				float moveX = dx * -1;
				float moveY = dy * -1;
				
				Vector2 center = centerOf(viewport);
				
				if (minimapBounds.contains(center.x + moveX, center.y + moveY)) {
					viewport.x += moveX;
					viewport.y += moveY;
				}
			} else if (state == STATE_GROWING) {
				
				// grow the view rect by a step based on the minimap scale
				final var step = computeViewRect(true);
				
							// x and width
							if((step.width + viewport.width) < (minimapBounds.width)){
								if(skipX == 0){
									viewport.setWidth(step.width + viewport.width);
									viewport.setX(step.x);
								}
								else {
									skipX--;
								}
							}
							else { overflowX++; }
							
							// y and height
							if((step.height + viewport.height) < (minimapBounds.height)){
								if(skipY == 0){
									viewport.setHeight(step.height + viewport.height);
									viewport.setY(step.y);
								}
								else {
									skipY--;
								}
							}
							else { overflowY++; }
						}
						else if(state == STATE_SHRINKING){
							
							// shrink the view rect by a step based on the minimap scale
							final var step = computeViewRect(false);
							
							// x and width
							if(overflowX == 0){
								float min = (viewport.width - step.width);
								if(min > 3){
									viewport.setWidth(viewport.width - step.width);
									viewport.setX(step.x);
								}
								else{
									skipX++;
								}
							}
							else{overflowX--;}
							if(overflowY == 0){
								float min = (viewport.height - step.height);
								if(min > 3){
									viewport.setHeight(viewport.height - step.height);
									viewport.setY(step.y);
								}
								else{
									skipY++;
								}
							}
							else{overflowY--;}
						}
		}
}
