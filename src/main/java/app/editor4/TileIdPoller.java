package app.editor4;

import app.bytes.AppSettings;
import app.input.TilesetPalette;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * <li> Polls state of the {@link TilesetPalette} to
 * see when selection has been made, then a value
 * can be stored in the editor and the selection
 * keep processing can be disabled again. </li>
 * 
 *
 */
public final class TileIdPoller implements Runnable {
	public final MapDialogs editor;
	public final TilesetPalette state;
	public final Label idLabel;
	public final boolean firstSlot;
	
	public TileIdPoller(MapDialogs editor, TilesetPalette state, Label idLabel, boolean firstSlot) {
		this.editor = editor;
		this.state = state;
		this.idLabel = idLabel;
		this.firstSlot = firstSlot;
	}
	
	@Override
	public final void run() {
		// Polls every 5 ms until a tile is selected or timeoutMillis passes. The check comes after
		// each poll, so at least one poll always runs.
		long startTime = System.currentTimeMillis();
		
		do {
			// Poll status of palette and selected tile
			try {
				// An interrupt is printed and polling goes on; the thread's interrupt flag stays
				// cleared.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			StaticTiledMapTile selectedTile = null;
			synchronized (state.lock) {
				selectedTile = state.selectedTile;
			}
			if(selectedTile!=null) {
				
				// the label and the picked tile belong to the render thread
				final StaticTiledMapTile picked = selectedTile;
				// The label and the editor's tile slots are only touched on the render thread.
				// firstSlot chooses which slot receives the tile.
				Gdx.app.postRunnable(() -> {
				String id =  picked.getId() + "";
				idLabel.setText(id);
				
				if(firstSlot) editor.firstTile = picked;
				else editor.secondTile = picked;
				});
				
				break;
			}
		} while((System.currentTimeMillis() - startTime) <= MapDialogs.timeoutMillis);
		
		// Runs on a pick and on timeout alike. It is posted after the pick runnable, so it runs
		// after the slot is stored.
		Gdx.app.postRunnable(() -> {
		AppSettings.instance.tilesetLoading = false;
		state.active = false;
		state.selectionEnabled = true;
		});
	}
}
