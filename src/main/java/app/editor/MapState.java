/*
 * Holds one shared set of editor objects in public mutable fields, reached through the static
 * instance, which other classes read and assign directly. No field is set in this class, so each
 * stays null until assigned elsewhere.
 */
package app.editor;

import app.bytes.SelectionBounds;
import app.core.SpatialAudioController;
import app.export.TmxExporter;
import app.export.TmxMapLoader;
import app.history.UndoHistory;
import app.input.MapEditor;
import app.input.TilesetPalette;
import com.badlogic.gdx.maps.Map;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.utils.I18NBundle;
import com.google.android.gms.internal.ads.Bi;

public final class MapState {
	/**
	 * Created eagerly when the class loads, through the implicit constructor.
	 */
	public static final MapState instance = new MapState();

	public EditorApplication host;

	public I18NBundle textBundle;

	public MapEditor editor;

	public LayerGroup layerGroup;

	public SelectionBounds selection;
	
	public TmxMapLoader mapLoader;

	public TmxExporter exporter;

	/**
	 * MiniMapOverlay reads the int keys mapWidth, mapHeight, tileWidth and tileHeight from here.
	 */
	public MapProperties mapProperties;

	public Map tiledMap;

	public Bi customProperties;

	public TilesetPalette palette;

	public TilesetCache tilesets;

	public UndoHistory history;

	public TileBuilder tileBuilder;
	
	public SpatialAudioController tutorial;
}
