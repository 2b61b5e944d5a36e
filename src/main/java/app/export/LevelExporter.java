package app.export;

import app.editor.MapState;
import app.editor.ObjectTileLayer;
import app.bytes.MapUtil;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.cysato.app.android.MainActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * Writes the map as bytes: a 3-byte header, then, per layer, a 15-byte header followed by width ×
 * height tile bytes, one byte per cell.
 */
public final class LevelExporter
{

/************************************************************************************************************************************************/

	// Instance

/************************************************************************************************************************************************/

	public static final LevelExporter instance = new LevelExporter();

/************************************************************************************************************************************************/

	// Fields

/************************************************************************************************************************************************/

	public ArrayMap<Integer, Integer> layerOffsets;		// Offsets of each layer
	public int mapWidth;				// Number of columns in the map
	public int mapHeight;				// Number of rows in the map
	public byte layerCount;			// Number of layers

	public byte[] outputBytes;
	public byte[] floatBytes;	 		// 4-byte scratch buffer for floats and ints.



/************************************************************************************************************************************************/

	// Public

/************************************************************************************************************************************************/

	public final void export(FileOutputStream fos)
	{


		// Created lazily because export() sets these to null at its end.
		if(this.layerOffsets == null) { this.layerOffsets = new ArrayMap<Integer, Integer>(); }
		if(this.floatBytes == null) { this.floatBytes = new byte[4]; }


		final MapState ms = MapState.instance;
		ObjectTileLayer[] mapLayers;


		// Set number of map layers
		this.layerCount = (byte) ms.layerGroup.getLayerCount();

		// Set width and height of map
		Integer width = (Integer) ms.mapProperties.get("mapWidth");
		// A missing size becomes -1.
		this.mapWidth = (width == null) ? -1 : width;
		Integer height = (Integer) ms.mapProperties.get("mapHeight");
		// Buffer length is width × height × layers plus 3 + 15 × layers. Example: 20 × 15 with 3
		// layers gives 900 + 48 = 948 bytes. The buffer is filled with 0xFF first, so any byte not
		// written later reads 0xFF.
		this.mapHeight = (height == null) ? -1 : height;

		// Size (individual values) allocated for all layer data
		final int dataSize = (this.mapWidth * this.mapHeight) * this.layerCount;

		// Total header length, 3 + (15 x layers)
		final int headerLen = (this.layerCount * 15) + 3;

		// Allocate total box size, layer data size plus header size
		this.outputBytes = (this.outputBytes == null) ? new byte[dataSize + headerLen] : this.outputBytes;


		// Clear outputBytes
		for(int i = 0; i < this.outputBytes.length; i++) { this.outputBytes[i] = (byte) 0xFF; }


		/* Create header
		 *
		 *  	FORMAT:
		 *
		 * 	 	|60|NL|bidx|
		 *
		 * 	 	60 = header marker
		 * 	 	NL = total number of layers
		 * 	 	bidx = background index
		 */
		this.outputBytes[0] = (byte) 0x60;

		 // Number of layers in map
		this.outputBytes[1] = this.layerCount;

		// Background index [2]
		ArrayMap mapProperties = ms.customProperties.l();
		mapProperties.shrink();

		// -1 when no background_index property exists; its byte then reads 0xFF.
		int bgIndex = -1;
		boolean bgFound = false;

		if(mapProperties.size > 0)
		{

			for (int i = 0; i < mapProperties.size; i++)
			{

				String propertyName = (String) mapProperties.getKeyAt(i);
				String propertyValue = (String) mapProperties.getValueAt(i);


				if(propertyName.equals("background_index"))
				{
					// A value that isn't a decimal int makes parseInt throw.
					bgIndex = Integer.parseInt(propertyValue);
					bgFound = true;
					break;
				}

			}

		}

		// A missing index is reported, but the export goes on.
		if(!bgFound)
		{
			((MainActivity) ms.host.activity).showStatus(ms.textBundle.get("must_define_range_number"), false, true);
		}

		// Only the low 8 bits are kept; for example, 300 becomes 44.
		this.outputBytes[2] = (byte) bgIndex;


		// Set offsets
		int nextOffset = 9;			// Offset of the signature of the first layer header (0 based)
		// nextOffset starts at 9: the 3-byte header plus the LT, TT and four SS bytes that come
		// before the first layer's signature.
		final int layerDataSize = this.mapWidth * this.mapHeight;

		// The highest-index layer comes first in the file. Example, 20 × 15 map: signatures at 9,
		// 324 and 639, each 15 + 300 apart.
		for(int i = this.layerCount - 1; i >= 0; i--)
		{

			// Layer header signature
			this.outputBytes[nextOffset]  = (byte) 0x2A;

			// Offset
			this.layerOffsets.put(i, nextOffset);

			nextOffset += 15 + layerDataSize;

		}



		/* Write layer properties
		 *
		 *  	FORMAT (around the layer's signature offset):
		 *
		 *  	|LT|TT|SS|SS|SS|SS|42|WW|WW|WW|WW|HH|HH|HH|HH|
		 *
		 *   	LT = layer type (INT)
		 *  	TT = tile index (INT)
		 *   	SS = scroll speed (FLOAT, bytes in reverse order)
		 *  	42 = layer header signature (*)
		 *   	WW = width (INT)
		 *   	HH = height (INT)
		 */
		int layerType, tileIndex  = 0;
		float scrollSpeed = 0;


		// In-order retrieval to use offsets properly.
		mapLayers = ms.layerGroup.getLayers();

		// Same descending order, so layerOffsets.get(i) names this layer's signature.
		for(int i = this.layerCount - 1; i >= 0; i--)
		{

			MapLayer layer = mapLayers[i];


			// Get all properties for this layer.
			MapProperties props = layer.getProperties();
			String layerName = layer.getName();
			Iterator<String> keys = props.getKeys();
			Array<String> keysArray = new Array<String>();
			Array<Number> valuesArray = new Array<Number>();


			while(keys.hasNext())
			{

				String key = keys.next();

				keysArray.add(key);
				// Non-numeric values are stored as null; only scroll_speed reads this list.
				valuesArray.add(props.get(key) instanceof Number ? (Number) props.get(key) : null);

			}
			keysArray.shrink();

			// True if these properties were found/not specified by user
			boolean foundType = false;
			boolean foundIndex = false;
			boolean foundSpeed = false;


			for(int k = 0; k < keysArray.size; k++)
			{

				switch(keysArray.get(k))
				{


					case "type":

						// Set layer type.
						layerType = (Integer) props.get("type");

						// Layer type start position
						nextOffset =  this.layerOffsets.get(i) - 6;

						// Signature − 6 holds LT, −5 holds TT, and −4..−1 hold the four SS bytes.
						// Casting keeps only the low 8 bits.
						this.outputBytes[nextOffset] = (byte) layerType;


						foundType = true;
						break;

					case "tile_index":

						// Set layer tile index, and write it to outputBytes.
						tileIndex = (Integer) props.get("tile_index");

						// Tile index start position
						nextOffset = this.layerOffsets.get(i) - 5;


						this.outputBytes[nextOffset] = (byte) tileIndex;


						foundIndex = true;
						break;

					case "scroll_speed":

						// Set scroll speed.
						scrollSpeed =  valuesArray.get(k).floatValue();

						// Scroll speed start position
						nextOffset = this.layerOffsets.get(i) - 4;


						// Write scroll speed to outputBytes.
						ByteBuffer byteBuffer = ByteBuffer.allocate(4);
						// ByteBuffer is big-endian by default; copying its bytes backwards stores
						// the float little-endian. For example, 1.0f (3F 80 00 00) is written 00
						// 00 80 3F.
						byteBuffer.putFloat(scrollSpeed);

						// floatBytes now refers to this 4-byte array, which the width and height
						// writes below reuse.
						this.floatBytes = byteBuffer.array();
						byte[] bytes = byteBuffer.array();


						int index = 0;

						for(int j = bytes.length - 1; j >= 0; j--)
						{

							this.outputBytes[nextOffset + index] = this.floatBytes[j];
							index++;

						}

						foundSpeed = true;
						break;

					default:
						break;

				}

			}//end key loop

			// Only the first missing property per layer is reported. The export continues, and
			// that slot keeps 0xFF.
			if(!foundType)
			{

				String description = ms.textBundle.get("add_property_type");
				((MainActivity) ms.host.activity).showStatus(description + layerName, false, true);

			}
			else if(!foundIndex)
			{

				String description = ms.textBundle.get("add_property_tileindex");
				((MainActivity) ms.host.activity).showStatus(description + layerName, false, true);

			}
			else if(!foundSpeed)
			{

				String description = ms.textBundle.get("add_property_scrollspeed");
				((MainActivity) ms.host.activity).showStatus(description + layerName, false, true);

			}

		}//end layer loop


		/* Write layers' dimensions and tile data (layout as above;
		 * tile data follows the height bytes).
		 */

		mapLayers = ms.layerGroup.getLayers();

		for(int i = this.layerCount - 1; i >= 0; i--)
		{

			TiledMapTileLayer layer = mapLayers[i];


			// Write width.
			MapUtil.packIntLE(this.floatBytes, this.mapWidth);

			// Width start position
			nextOffset = this.layerOffsets.get(i) + 1;


			// Width sits at signature +1..+4, height at +5..+8, and tile bytes start at +9.
			for(int j = 0; j < 4; j++) { this.outputBytes[nextOffset + j] = this.floatBytes[j]; }


			// Write height.
			MapUtil.packIntLE(this.floatBytes, this.mapHeight);

			// Height start position
			nextOffset = this.layerOffsets.get(i) + 5;

			for(int j = 0; j < 4; j++) { this.outputBytes[nextOffset + j] = this.floatBytes[j]; }


			/* Cycle through tiles and add their values to outputBytes.
			 *
			 *  	FORMAT:
			 *
			 *  	|ff| | | |
			 *
			 *  	This is PER TILE; format is simply tileID.
			 *
			 */

			final int layerW = layer.getWidth();
			// Rows run from the highest y down to 0. Example: height 15 writes y 14 first.
			final int layerH = layer.getHeight() - 1;

			// Counts every cell, empty or not, so tile k sits at signature + 9 + k; a null cell
			// just leaves 0xFF.
			int byteOffset = 0;
			byte newTileID = 0;


			for(int y = layerH; y >= 0; y--)
			{

				for(int x = 0; x < layerW; x++)
				{

					final TiledMapTileLayer.Cell cell = layer.getCell(x, y);

					if(cell != null)
					{

						// Get cell tile.
						final TiledMapTile tile = cell.getTile();
						newTileID = (byte) 0xFF;	// A cell without a tile is empty.

						if(tile != null)
						{

							// Get tile id.
							final int tileID = tile.getId();

							/* CONFIGURE TILE ID:
							 *
							 * 		For each different tileset: store its offset header, then subtract
							 * 		this offset from the tile ID,
							 * 			and output that as the new tileID
							 */

							// Cycle through texture
							// regions and tilesets.
							int[] tilesetsList = null;
							int tilesetEntry = 0;
							Array entries = null;
							int tilesetsSize = 0;



							// Get first entry for each/all tileset(s).
							entries = new Array(ms.tilesets.getNames());

							// First ids are collected in getNames() order.
							tilesetsSize = entries.size;

							if(tilesetsSize > 0)
							{

								tilesetsList = new int[tilesetsSize];

								for(int t = 0; t < tilesetsSize; t++)
								{

									String tilesetName = (String) entries.get(t);



									// Get first tile entry for the current tileset
									// and add it to tilesetsList.
									tilesetEntry = ms.tilesets.getFirstId(tilesetName);
									tilesetsList[t] = tilesetEntry;

								}

							}

							// Tiles that no tileset contains are written as 0xFF.
							newTileID = (byte) 0xFF;

							for(int index = 0; index < tilesetsList.length; index++)
							{

								tilesetEntry = tilesetsList[index];

								// Get number of tiles in current tileset.
								ArrayMap regions = ms.tilesets.regions;
								Array tilesetRegions = null;

								regions.shrink();


								int regionsSize = regions.size;
								int regionsCount = 0;

								// The tile count comes from regions at the same position, so
								// regions and getNames() must list tilesets in the same order.
								if ((regionsSize > 0) && (index < regionsSize))
								{

									// Get all texture regions in current tileset.
									tilesetRegions = (Array) regions.getValueAt(index);

									if (tilesetRegions != null)
									{
										tilesetRegions.shrink();
										regionsCount = tilesetRegions.size;

									}

								}

								if(regionsCount != 0)
								{

									// Example: first id 101 with 64 regions accepts ids 101..164
									// and writes 0..63.
									if (tileID >= tilesetEntry && tileID <= tilesetEntry + (regionsCount - 1))
									{

										// Local id 255 reads the same as an empty cell, and ids
										// above 255 keep only their low 8 bits.
										newTileID = (byte) (tileID - tilesetEntry);

										break;

									}

								}
								else
								{

									// A tileset without regions matches no tile.
									newTileID = (byte) 0xFF;
									continue;

								}

							}// end tilesetsList entry
							// for loop


						}


						// Add new, "proper" tile ID to outputBytes.
						nextOffset = this.layerOffsets.get(i) + 9;

						this.outputBytes[nextOffset + byteOffset] = newTileID;

						byteOffset++;

					}
					else { byteOffset++; }



				}//end x loop

			}//end y loop

		}//end layer loop


		/* Write file to storage.
		 *
		 */

		// Write the bytes.
		boolean saved = false;

		try
		{

			// Write errors are caught and reported with a status message. fos is left open for the
			// caller.
			fos.write(this.outputBytes);
			fos.flush();
			saved = true;

		}
		catch(FileNotFoundException e)
		{

			e.printStackTrace();

		}
		catch(IOException e)
		{

			e.printStackTrace();

		}


		if(!saved)
		{
			((MainActivity) ms.host.activity).showStatus(ms.textBundle.get("file_not_saved"), false, true);
		}



		/* Reset fields.
		 *
		 */

		// Outputbytes.
		this.outputBytes = null;

		// Layer data offsets.
		if(this.layerOffsets != null) { this.layerOffsets.clear(); }
		// All buffers are dropped after each export, so the next call allocates them for that
		// map's size.
		this.layerOffsets = null;

		// Float bytes buffer byte array.
		this.floatBytes = null;


	}//end export



}//end class
