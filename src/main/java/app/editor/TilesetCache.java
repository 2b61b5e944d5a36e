/*
 * Keeps every loaded tileset in parallel ArrayMaps keyed by the tileset's name: image data,
 * textures, region lists, layout numbers and properties. addTileset decodes the image twice, once
 * as-is and once as a mask painted in one colour, and buildTextures turns each into a texture,
 * repacking padded sheets first and splitting the result into tile regions. Tile ids run on across
 * tilesets in the order of tileCounts, so getFirstId, getTilesetName and getRegion convert between
 * a global id and a tileset's region. removeTileset clears a tileset from the layers and the maps
 * and disposes its graphics; dispose releases everything.
 */
package app.editor;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

public final class TilesetCache {
	public ArrayMap<String, Texture> textures, maskTextures;
	public ArrayMap pixmaps, maskPixmaps, regions, maskRegions;
	public ArrayMap sourceNames, tsxUris, tsxSources, imageSources;
	public ArrayMap pendingTsx, imageFileNames;
	public ArrayMap firstIdCache; // cached first tile id per tileset

	// tile sizes, image sizes, spacing and margin per tileset
	public ArrayMap tileWidths, tileHeights, imageWidths, imageHeights, spacings, margins;
	public ArrayMap transColors, columns, tileCounts, tsxFileNames, externalTsx;
	public ArrayMap properties, tileProperties;

	public static void renameKey(ArrayMap map, String key, String name) {
		// Replaces the key in place, keeping its position and value; an absent key is ignored.
		final int i = map.indexOfKey(key);
		if (i == -1) return;
		map.setKey(i, name);
	}

	public static Pixmap createPixmap(final byte[] bytes, final boolean hitboxes) {
		Pixmap source = null;

		try {
			source = new Pixmap(bytes, 0, bytes.length);
		} catch (final Exception e) {
			// If decoding throws, source is still null and null is returned.
			e.printStackTrace();
			return source;
		}

		// Only mask requests go on; a plain request returns the decoded image unchanged.
		if (!hitboxes) return source;

		try {
			// fill every pixel of the mask copy with one colour
			for (int x = 0; x < source.getWidth(); x++) {
				for (int y = 0; y < source.getHeight(); y++) {
					source.drawPixel(x, y, -16777150);
				}
			}

			return source;
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return source;
	}

	/** Add a new tileset or additional tileset to the interface. */
	public void addTileset(final byte[] bytes, final String keyName, final String baseName, final int width, final int height) {
		// Tile sizes are stored before decoding, so they stay set even when decoding fails.
		tileWidths.put(keyName, width);
		tileHeights.put(keyName, height);
		final Pixmap source = createPixmap(bytes, false);
		final Pixmap hitBoxes = createPixmap(bytes, true);

		// Nothing else is stored unless both decodes succeed; the empty property map is added only
		// when none exists, so earlier properties survive.
		if (source != null && hitBoxes != null) {
			pixmaps.put(keyName, source);
			maskPixmaps.put(keyName, hitBoxes);
			sourceNames.put(keyName, baseName);

			if (!properties.containsKey(keyName)) {
				properties.put(keyName, new ArrayMap());
			}

			buildTextures(keyName); // Creates textures and sprite region lists
		}
	}

	/** Global property for the entire tileset. */
	public void putProperty(final Object value, final String keyName, final String key) {
		// The per-tileset map is created on first use, so properties can be set before or after
		// addTileset.
		ArrayMap map = (ArrayMap) properties.get(keyName);

		if (map == null) {
			map = new ArrayMap(0);
			map.put(key, value);
			properties.put(keyName, map);
		} else {
			map.put(key, value);
		}
	}

	public void putTileProperty(final String keyName, final Integer id, final String key, final Object value) {
		// Properties nest two levels: tileset name to tile id to key and value. Both levels are
		// written back at the end, which is what stores any map created on the way.
		ArrayMap propertiesById = (ArrayMap) tileProperties.get(keyName);
		ArrayMap tilePropertyMap;

		if (propertiesById == null) {
			// create first level into each level and add properties
			tilePropertyMap = new ArrayMap(0);
			tilePropertyMap.put(key, value);
			propertiesById = new ArrayMap(0);
			propertiesById.put(id, tilePropertyMap);
		} else {
			tilePropertyMap = (ArrayMap) propertiesById.get(id);

			if (tilePropertyMap == null) {
				tilePropertyMap = new ArrayMap(0);
				tilePropertyMap.put(key, value);
			} else {
				tilePropertyMap.put(key, value);
			}
		}

		propertiesById.put(id, tilePropertyMap);
		tileProperties.put(keyName, propertiesById);
	}

	/**
	 * Copies the tiles out of a padded tileset into a new pixmap without the padding.
	 * @param keyName key to access tileWidths, tileHeights, spacings, margins, columns, and tileCounts.
	 */
	public Pixmap repackPixmap(final String keyName, final Pixmap pixmap) {
		// spacings holds the spacing between the tiles, margins the margin around them (the TSX spacing and margin)
		final int spacing = spacings.containsKey(keyName) ? (Integer) spacings.get(keyName) : 0;
		final int margin = margins.containsKey(keyName) ? (Integer) margins.get(keyName) : 0;
		final int offset = spacing + margin;

		// No spacing and no margin means the sheet is already packed; null tells the caller to use
		// the source as it is.
		if (offset <= 0) return null;

		final int srcWidth = (Integer) tileWidths.get(keyName);
		final int srcHeight = (Integer) tileHeights.get(keyName);
		final int srcTotal = getTileCount(keyName);
		final int columnCount = getColumns(keyName);
		Pixmap newPixmap;

		// copy tiles into array
		Array<Pixmap> regionPixmaps = new Array();
		Pixmap nextPixmap;
		// Example: 16 by 16 tiles with spacing 2 and margin 1 put column x at 1 + x * 18; each 18
		// by 18 cut holds a tile and the spacing after it, and only its top-left 16 by 16 goes
		// into the packed sheet.
		int newWidth = srcWidth + spacing;
		int newHeight = srcHeight + spacing;
		int oldX = 0, oldY = 0;

		// Integer division, so 10 tiles in 4 columns read only 2 full rows.
		int rowCount = srcTotal / columnCount;
		int offsetY = 0;
		int offsetX = 0;

		for (int y = 0; y < rowCount; y++) {
			oldY = margin + y * newHeight;

			for (int x = 0; x < columnCount; x++) {
				oldX = margin + x * newWidth;
				nextPixmap = new Pixmap(newWidth, newHeight, Pixmap.Format.RGBA8888);

				for (int i = 0; i < newHeight; i++) {
					offsetY = oldY + i;

					for (int j = 0; j < newWidth; j++) {
						offsetX = oldX + j;
						nextPixmap.drawPixel(j, i, pixmap.getPixel(offsetX, offsetY));
					}
				}

				regionPixmaps.add(nextPixmap);
			}
		}

		regionPixmaps.shrink();

		if (regionPixmaps.size > 0) {
			offsetX = 0;
			offsetY = 0;
			rowCount = srcTotal / columnCount;
			// The packed sheet is exactly columns times rows tiles, with no gaps.
			newPixmap = new Pixmap(srcWidth * columnCount, srcHeight * rowCount, Pixmap.Format.RGBA8888);
			int count = 0;

			for (int y = 0; y < rowCount; y++) {
				oldY = y * srcHeight;

				for (int x = 0; x < columnCount; x++) {
					oldX = x * srcWidth;
					nextPixmap = regionPixmaps.get(count);
					count++;

					for (int i = 0; i < srcHeight; i++) {
						offsetY = oldY + i; //< row

						for (int j = 0; j < srcWidth; j++) {
							offsetX = oldX + j; //< col
							newPixmap.drawPixel(offsetX, offsetY, nextPixmap.getPixel(j, i));
						}
					}
				}
			}
		} else {
			newPixmap = null;
		}

		// dispose pixmaps in array, then clear list.
		for (Pixmap p : regionPixmaps) {
			p.dispose();
		}

		regionPixmaps.clear();
		return newPixmap;
	}

	/** Split the tileset texture into tile regions. */
	public Array splitRegions(final String keyName, final Texture tilesetTexture) {
		// Recorded image sizes take precedence over the texture's own size when they are known.
		final int imageWidth = imageWidths.containsKey(keyName) ? (Integer) imageWidths.get(keyName) : 0;
		final int imageHeight = imageHeights.containsKey(keyName) ? (Integer) imageHeights.get(keyName) : 0;

		final int tileWidth = (Integer) tileWidths.get(keyName); //< source width
		final int tileHeight = (Integer) tileHeights.get(keyName); //< source height

		int columnCount;

		if (imageWidth > 0) {
			columnCount = imageWidth / tileWidth;
		} else {
			columnCount = tilesetTexture.getWidth() / tileWidth;
		}

		int totalRegions = (imageHeight > 0 ? imageHeight / tileHeight : tilesetTexture.getHeight() / tileHeight) * columnCount; //< tiles in tileset

		// Stored column and tile counts win over the computed ones, and computed values are stored
		// when missing. Example: a 128 by 64 texture of 16-pixel tiles gives 8 columns and 32
		// tiles.
		if (columns.containsKey(keyName)) {
			columnCount = (Integer) columns.get(keyName);
		} else {
			columns.put(keyName, columnCount);
		}

		if (tileCounts.containsKey(keyName)) {
			totalRegions = (Integer) tileCounts.get(keyName);
		} else {
			tileCounts.put(keyName, totalRegions);
		}

		final Array regionArray;
		// Regions are cut on a gapless grid, matching a repacked or unpadded texture; zero columns
		// gives null, and buildTextures then drops the texture.
		if (columnCount > 0) {
			final int rowCount = totalRegions / columnCount;
			regionArray = new Array();

			for (int y = 0; y < rowCount; y++) {
				for (int x = 0; x < columnCount; x++) {
					TextureRegion region = new TextureRegion(tilesetTexture, x * tileWidth, y * tileHeight, tileWidth, tileHeight);
					regionArray.add(region);
				}
			}

		} else {
			regionArray = null;
		}

		return regionArray;
	}

	public void dispose() {
		textures.shrink();
		maskTextures.shrink();
		final int size = textures.size;

		for (int i = 0; i < size; i++) {
			final Texture texture = (Texture) textures.getValueAt(i);

			if (texture != null) {
				texture.dispose();
				// The texture's data pixmap is handled right after it, which frees the repacked
				// copy built for a padded sheet.
				disposeRepacked(texture, textures.getKeyAt(i));
			}

			final Texture maskTexture = (Texture) maskTextures.getValueAt(i);

			if (maskTexture != null) {
				maskTexture.dispose();
			}
		}

		// Source and mask pixmaps are held apart from the textures and are released here.
		for (Pixmap pixmap : (ArrayMap.Values<Pixmap>) pixmaps.values()) {
			if (pixmap != null) {
				pixmap.dispose();
			}
		}

		for (Pixmap pixmap : (ArrayMap.Values<Pixmap>) maskPixmaps.values()) {
			if (pixmap != null) {
				pixmap.dispose();
			}
		}
	}

	/** Disposes the repacked pixmap a tileset texture keeps; an unpadded texture's pixmap is the source in pixmaps. */
	private void disposeRepacked(final Texture texture, final String keyName) {
		final Pixmap data = texture.getTextureData().consumePixmap();

		// An unpadded texture shares the source pixmap, which is released through pixmaps instead.
		if (data != pixmaps.get(keyName)) {
			data.dispose();
		}
	}

	public int getTilesetCount() {
		textures.shrink();
		return textures.size;
	}

	/** Tile ids are counted from 1 across all tilesets in order. */
	public int getFirstId(final String keyName) {
		final int firstId;

		// A cached value is used first; otherwise the first id is summed from tileCounts.
		if (firstIdCache.containsKey(keyName)) {
			firstId = (Integer) firstIdCache.get(keyName);
		} else {
			tileCounts.shrink();
			final int size = tileCounts.size;

			if (size >= 1) {
				// Example: with counts A = 32 and B = 16 in that order, A starts at 1 and B at 33;
				// a key not found gives 0.
				int total = 0;

				for (int i = 0; i < size; i++) {
					final String key = (String) tileCounts.getKeyAt(i);

					if (key.equals(keyName)) {
						final int count = (Integer) tileCounts.get(keyName);
						// count cancels out, leaving total + 1.
						return total + count - count + 1;
					}

					total += (Integer) tileCounts.get(key);
				}
			}

			firstId = 0;
		}

		return firstId;
	}

	public String getTilesetName(final int id) {
		// Example: if B starts at 33 and has 16 tiles, ids 33 to 48 return B. Only tilesets with
		// regions are searched; an id in none gives null.
		final Array keys = regions.keys().toArray();

		for (int i = 0; i < keys.size; i++) {
			final String keyName = (String) keys.get(i);
			final int firstId = getFirstId(keyName);
			final int lastId = getTileCount(keyName) + firstId - 1;

			if (id >= firstId && id <= lastId) {
				return keyName;
			}
		}

		return null;
	}

	public String[] getNames() {
		regions.shrink();
		final int size = regions.size;
		final String[] names = new String[size];

		for (int i = 0; i < size; i++) {
			names[i] = (String) regions.getKeyAt(i);
		}

		return names;
	}

	public int getTextureHeight(final String keyName) {
		final Object texture = textures.get(keyName);
		return texture != null ? ((Texture) texture).getHeight() : 0;
	}

	public TextureRegion getRegion(final int id) {
		final String keyName = getTilesetName(id);
		final int firstId = getFirstId(keyName);

		if (id >= firstId) {
			final Object value = regions.get(keyName);

			if (value != null) {
				final Array array = (Array) value;
				final int index = id - firstId;
				// With first id 33, id 40 reads index 7; an index at or past the end reads the
				// entry before it.
				return (TextureRegion) array.get(index >= array.size ? index - 1 : index);
			}
		}

		return null;
	}

	public int getTextureWidth(final String keyName) {
		final Object texture = textures.get(keyName);
		return texture != null ? ((Texture) texture).getWidth() : 0;
	}

	public int getTileHeight(final String keyName) {
		// -1 marks an unknown tileset; getTileWidth does the same.
		if (!tileHeights.containsKey(keyName)) return -1;
		return (Integer) tileHeights.get(keyName);
	}

	public int getMargin(final String keyName) {
		return margins.containsKey(keyName) ? (Integer) margins.get(keyName) : 0;
	}

	public int getColumns(final String keyName) {
		return columns != null && keyName != null ? (Integer) columns.get(keyName) : 0;
	}

	public int getTileCount(final String keyName) {
		return tileCounts != null && keyName != null ? (Integer) tileCounts.get(keyName) : 0;
	}

	public int getSpacing(final String keyName) {
		return spacings.containsKey(keyName) ? (Integer) spacings.get(keyName) : 0;
	}

	public int getTileWidth(final String keyName) {
		if (!tileWidths.containsKey(keyName)) return -1;
		return (Integer) tileWidths.get(keyName);
	}

	public boolean isExternalTsx(final String keyName) {
		if (externalTsx.containsKey(keyName)) {
			return (Boolean) externalTsx.get(keyName);
		}

		return false;
	}

	/** Removes a tileset, clears its tiles from every layer and disposes its graphics. */
	public void removeTileset(final String keyName) {
		// Only tilesets that own a source pixmap are removed; other keys are ignored.
		if (!pixmaps.containsKey(keyName)) return;

		if (tileProperties != null) {
			final ArrayMap map = (ArrayMap) tileProperties.get(keyName);

			if (map != null) {
				// Entries are dropped through the key iterator while walking it; an id goes when
				// getTilesetName places it in this tileset.
				final ArrayMap.Keys<Integer> ids = map.keys();

				while (ids.hasNext()) {
					final Integer id = ids.next();
					final String name = getTilesetName(id);

					if (name != null && name.equals(keyName)) {
						ids.remove();
					}
				}
			}
		}

		// Cells are cleared before tileCounts and regions lose this tileset, because the first id
		// and the region count come from them. Every layer is scanned for each id.
		final int firstId = getFirstId(keyName);
		final MapState editor = MapState.instance;

		if (firstId >= 0) {
			final int index = regions.indexOfKey(keyName);
			regions.shrink();
			final int size = regions.size;
			Array regionArray;
			int regionCount;

			if (size > 0 && index >= 0 && index < size && (regionArray = (Array) regions.getValueAt(index)) != null) {
				regionArray.shrink();
				regionCount = regionArray.size;
			} else {
				regionCount = 0;
			}

			for (int i = 0; i < regionCount; i++) {
				final int id = firstId + i;
				final ObjectTileLayer[] layers = editor.layerGroup.getLayers();

				if (layers != null) {
					for (int j = 0; j < layers.length; j++) {
						final TiledMapTileLayer layer = layers[j];
						final int width = layer.getWidth();
						final int height = layer.getHeight();

						for (int y = 0; y < height; y++) {
							for (int x = 0; x < width; x++) {
								final TiledMapTileLayer.Cell cell = layer.getCell(x, y);

								if (cell != null) {
									final TiledMapTile tile = cell.getTile();

									if (tile != null && tile.getId() == id) {
										// Only the tile is cleared; the cell stays in the layer.
										cell.setTile(null);
									}
								}
							}
						}
					}
				}
			}
		}

		tsxSources.removeKey(keyName);
		tsxUris.removeKey(keyName);
		imageSources.removeKey(keyName);
		pendingTsx.removeKey(keyName);
		sourceNames.removeKey(keyName);

		if (imageFileNames.containsKey(keyName)) {
			imageFileNames.removeKey(keyName);
		}

		spacings.removeKey(keyName);
		margins.removeKey(keyName);
		tileWidths.removeKey(keyName);
		tileHeights.removeKey(keyName);
		imageWidths.removeKey(keyName);
		imageHeights.removeKey(keyName);
		regions.removeKey(keyName);
		maskRegions.removeKey(keyName);
		final Texture maskTexture = (Texture) maskTextures.removeKey(keyName);
		columns.removeKey(keyName);
		tileCounts.removeKey(keyName);
		firstIdCache.removeKey(keyName);
		tsxFileNames.removeKey(keyName);
		externalTsx.removeKey(keyName);
		properties.removeKey(keyName);
		// The palette is reloaded after regions and the mask texture entry are removed, while
		// textures still holds this tileset's texture.
		editor.palette.reload();

		// The texture is released while pixmaps still holds the source, since disposeRepacked
		// compares against that entry.
		final Texture texture = (Texture) textures.get(keyName);
		textures.removeKey(keyName);

		if (texture != null) {
			texture.dispose();
			disposeRepacked(texture, keyName);
		}

		if (maskTexture != null) {
			maskTexture.dispose();
		}

		final Pixmap pixmap = (Pixmap) pixmaps.removeKey(keyName);

		if (pixmap != null) {
			pixmap.dispose();
		}

		final Pixmap maskPixmap = (Pixmap) maskPixmaps.removeKey(keyName);

		if (maskPixmap != null) {
			maskPixmap.dispose();
		}
	}

	public void setPendingTsx(final String keyName, final boolean value) {
		pendingTsx.put(keyName, value);
	}

	/** Creates the textures and region lists of a tileset and its mask. */
	public void buildTextures(final String keyName) {
		final Pixmap source = (Pixmap) pixmaps.get(keyName);
		final Pixmap repacked = repackPixmap(keyName, source);
		Texture texture;

		if (repacked != null) {
			texture = new Texture(repacked);
			// the texture keeps the repacked pixmap as its data (the minimap reads it); it goes with the texture
		} else if (source == null) {
			texture = null;
		} else {
			texture = new Texture(source);
		}

		if (texture != null) {
			final Array regionArray = splitRegions(keyName, texture);

			// If no regions can be cut, neither the texture nor the repacked pixmap is stored, so
			// both are freed here; the source stays in pixmaps.
			if (regionArray != null) {
				regions.put(keyName, regionArray);
				textures.put(keyName, texture);
			} else {
				texture.dispose();

				if (repacked != null) {
					repacked.dispose();
				}
			}
		}

		final Pixmap maskSource = (Pixmap) maskPixmaps.get(keyName);
		// Unlike the tileset's copy, the mask's repacked pixmap is freed as soon as its texture is
		// made, and disposeRepacked is not called for mask textures.
		final Pixmap maskRepacked = repackPixmap(keyName, maskSource);
		Texture maskTexture;

		if (maskRepacked != null) {
			maskTexture = new Texture(maskRepacked);
			maskRepacked.dispose();
		} else {
			maskTexture = maskSource != null ? new Texture(maskSource) : null;
		}

		if (maskTexture != null) {
			// Mask regions use the same grid and the columns and tile counts stored by the first
			// splitRegions call.
			final Array regionArray = splitRegions(keyName, maskTexture);

			if (regionArray != null) {
				maskRegions.put(keyName, regionArray);
				maskTextures.put(keyName, maskTexture);
			} else {
				maskTexture.dispose();
			}
		}
	}
}
