/*
 * Handles the resize-map dialog's buttons. Mode 0 reads the width and height fields, and if the
 * map is at least 15 by 10 tiles it builds a new layer at the new size for each old layer. Type 1
 * layers copy cells by position, other layers keep only objects whose position lies in the new map
 * area, and each layer's name and properties are carried over. The layer group is then refilled
 * with the new layers, and the editor is resized, recentred and redrawn before the dialog closes.
 * Any other mode closes the dialog without changes.
 */
package app.editor3;

import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.editor.LayerGroup;
import app.input.MapEditor;
import app.ui.DialogUtils;
import app.bytes.AppSettings;
import app.objects.CircleObject;
import app.objects.EllipseObject;
import app.objects.PolygonObject;
import app.objects.PolylineObject;
import app.objects.RectangleObject;
import app.objects.TileObject;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cysato.app.android.MainActivity;

import java.util.Iterator;

public final class ResizeMapListener extends ClickListener
{
	public final int mode;
	public final ResizeMapDialogState owner;

	public ResizeMapListener(ResizeMapDialogState owner, int mode)
	{
		this.mode = mode;
		this.owner = owner;
	}

	 @Override
	 public final void clicked(InputEvent event, float x, float y)
	 {
	  	switch(mode)
		{
			case 0:
			{
				ResizeMapDialogState dialogState = owner;
				String width = dialogState.mapWidthField.getText();
				String height = dialogState.mapHeightField.getText();
				// An empty field ends the click here: the dialog stays open and the keyboard stays
				// up, because this break skips the call at the end.
				if (width.equals("") || height.equals(""))
				{
					break;
				}

				// parseInt throws NumberFormatException on text that is not a number or is beyond
				// int range.
				int mapWidth = Integer.parseInt(width);
				int mapHeight = Integer.parseInt(height);
				MapState app = MapState.instance;
				// For example, 20 by 8 fails this test and shows both limit messages instead.
				if (mapWidth >= 15 && mapHeight >= 10)
				{
					// The new size is stored before the layers are rebuilt, while the tile size is
					// read back from the same properties and left unchanged.
					app.mapProperties.put("mapWidth", mapWidth);
					app.mapProperties.put("mapHeight", mapHeight);
					final int tileWidth = (Integer)app.mapProperties.get("tileWidth");
					final int tileHeight = (Integer)app.mapProperties.get("tileHeight");
					final ObjectTileLayer[] oldLayers = app.layerGroup.getLayers();
					final int oldLayerCount = oldLayers.length;
					final ObjectTileLayer[] newLayers = new ObjectTileLayer[oldLayerCount];
					final int length = oldLayers.length;
					int k = 0;
					ObjectTileLayer newLayer;

					// New layers are created in the same order as the old ones, so index k in
					// newLayers matches index k in the old array. Only type 2 is copied here, and
					// other types keep whatever the ObjectTileLayer constructor sets.
					for (k = 0; k < length; k++)
					{
						newLayer = newLayers[k] = new ObjectTileLayer(mapWidth, mapHeight, tileWidth, tileHeight);
						if (oldLayers[k].layerType == 2)
						{
							newLayer.layerType = 2;
						}
					}

					final ObjectTileLayer[] layerArray = app.layerGroup.getLayers();
					int layerWidth;
					int layerHeight;
					float boundsX;
					float boundsY;
					ObjectTileLayer oldLayer;
					ObjectTileLayer resizedLayer;
					for (k = 0; k < layerArray.length; k++)
					{
						oldLayer = layerArray[k];
						resizedLayer = newLayers[k];
						// The loops run over the new size and place the same Cell objects in the
						// new layer. A smaller size drops the cells beyond the new edges: resizing
						// 20x12 to 15x10 copies columns 0-14 and rows 0-9.
						if (oldLayer.layerType == 1)
						{
							layerWidth = resizedLayer.getWidth();
							layerHeight = resizedLayer.getHeight();

							for (int i = 0 ; i < layerWidth; i++)
							{
								for (int j = 0; j < layerHeight; j++)
								{
									resizedLayer.setCell(i, j, oldLayer.getCell(i, j));
								}
							}
						}
						else
						{
							// Keep only the objects whose position lies inside the resized map
							MapObject object;
							for (Iterator objectIterator = oldLayer.objects.iterator(); objectIterator.hasNext();)
							{
								object = (MapObject)objectIterator.next();
								// The area starts at the editor's bounds origin and spans the new
								// layer size in pixels; for example, 15 tiles of 32 px give a
								// width of 480.
								final Rectangle bounds = MapState.instance.editor.bounds;
								boundsX = bounds.getX();
								boundsY = bounds.getY();
								final float newTileWidth = resizedLayer.getTileWidth();
								final float newTileHeight = resizedLayer.getTileHeight();
								final float newLayerBoundsWidth = newTileWidth * (float)resizedLayer.getWidth();
								final float newLayerBoundsHeight = newTileHeight * (float)resizedLayer.getHeight();

								// When an object matches none of these types, positionBuffer still
								// holds the previous object's values, and that position is the one
								// tested.
								if (object instanceof RectangleObject)
								{
									final Rectangle rectangle = ((RectangleObject)object).getRectangle();
									dialogState.positionBuffer[0] = rectangle.getX();
									dialogState.positionBuffer[1] = rectangle.getY();
								}
								else if (object instanceof EllipseObject)
								{
									final Ellipse ellipse = ((EllipseObject)object).getEllipse();
									dialogState.positionBuffer[0] = ellipse.x;
									dialogState.positionBuffer[1] = ellipse.y;
								}
								else if (object instanceof PolylineObject)
								{
									final Polyline polyline = ((PolylineObject)object).getPolyline();
									dialogState.positionBuffer[0] = polyline.getX();
									dialogState.positionBuffer[1] = polyline.getY();
								}
								else if (object instanceof PolygonObject)
								{
									final Polygon polygon = ((PolygonObject)object).getPolygon();
									dialogState.positionBuffer[0] = polygon.getX();
									dialogState.positionBuffer[1] = polygon.getY();
								}
								else if (object instanceof CircleObject)
								{
									final Circle circle = ((CircleObject)object).getCircle();
									dialogState.positionBuffer[0] = circle.x;
									dialogState.positionBuffer[1] = circle.y;
								}
								else if (object instanceof TileObject)
								{
									final TextureMapObject textureMapObject = (TileObject)object;
									dialogState.positionBuffer[0] = textureMapObject.getX();
									dialogState.positionBuffer[1] = textureMapObject.getY();
								}

								final float positionX = dialogState.positionBuffer[0];
								final float positionY = dialogState.positionBuffer[1];
								// The x test leaves out the right edge but the y test keeps the
								// top edge. With origin 0 and an area of 480x320 px, an object at
								// y=320 is kept and one at x=480 is dropped.
								if (positionX >= boundsX && positionX < boundsX + newLayerBoundsWidth && positionY >=
										boundsY && positionY <= boundsY + newLayerBoundsHeight)
								{
									resizedLayer.addObject(object);
								}
							}
						}

						// The name and each property entry are copied to the new layer, and the
						// property values are shared by reference.
						resizedLayer.setName(oldLayer.getName());
						final MapProperties oldProperties = oldLayer.getProperties();
						final Iterator<String> propertiesIterator = oldProperties.getKeys();
						while (propertiesIterator.hasNext())
						{
							final String property = propertiesIterator.next();
							final Object value = oldProperties.get(property);
							resizedLayer.getProperties().put(property , value);
						}
					}

					final LayerGroup manager = app.layerGroup;
					// The group's old layers are removed and the current index is reset to the
					// first layer before the new layers are added.
					manager.layers.clear();
					manager.currentIndex = 0;
					ObjectTileLayer layer;
					for (k = 0; k < oldLayerCount; k++)
					{
						layer = newLayers[k];
						final LayerGroup layerManager = app.layerGroup;
						final String name = layer.getName();
						layer.setName(name);
						layerManager.layers.add(layer);
						// Each new layer comes back visible, fully opaque and unlocked, whatever
						// the old layer's settings were.
						layer.setVisible(true);
						layer.setOpacity(1.0F);
						layer.locked = false;
					}

					final int mapTileWidth = (Integer)app.mapProperties.get("tileWidth");
					final int mapTileHeight = (Integer)app.mapProperties.get("tileHeight");
					MapEditor editor = app.editor;
					// The editor is updated only after the layer swap: it gets the new map size in
					// tiles and the tile size in pixels, the view is recentred, the overlay is
					// marked dirty and the renderers are notified.
					editor.setMapSize(mapWidth, mapHeight, mapTileWidth, mapTileHeight);
					editor = app.editor;
					editor.centerView();
					editor = app.editor;
					editor.overlay.dirty = true;
					editor = app.editor;
					editor.notifyRenderers(1, false);
					// The dialog closes only on a successful resize.
					DialogUtils.closeDialog(dialogState.dialog);
					AppSettings.instance.resizeDialogOpen = false;
				}
				else
				{
					// When the size is too small, the dialog stays open and both limit messages
					// are shown through the Android activity's status display.
					String message = app.textBundle.get("message_map_width") + "\n" + app.textBundle.get("message_map_height");
					((MainActivity)app.host.activity).showStatus(message, false, true);
				}

				// This runs after a resize and after the too-small message, but not after an empty
				// field.
				Gdx.input.setOnscreenKeyboardVisible(false);
				break;
			}

			default:
			{
				// Closes the dialog without touching the map.
				DialogUtils.closeDialog(owner.dialog);
				AppSettings.instance.resizeDialogOpen = false;
				Gdx.input.setOnscreenKeyboardVisible(false);
			}

		}
	}
}
