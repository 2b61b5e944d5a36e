/*
 * Bundles several tile edits into one undo step. Undo runs each edit's undo in insertion order.
 * Release releases each edit and drops the list, after which addEdit and undo do nothing.
 */
package app.mapedit;

import com.badlogic.gdx.utils.Array;

public final class CompositeTileEdit extends MapEdit implements Cloneable {
	/**
	 * Unordered array with an initial capacity of 32; removing items may change their order.
	 */
	public Array<TileEdit> edits = new Array<TileEdit>(false, 32);
	@Override
	public final void release() {
		if (this.edits != null) {
			for (TileEdit t : this.edits) {
				t.release();
			}
			this.edits.clear();
			this.edits = null;
		}
	}

	@Override
	public final void undo() {
		if (this.edits == null) return;

		MapEdit edit;
		int i;
		int n = this.edits.size;
		for (i = 0; i < n; i++) {
			edit = this.edits.get(i);
			if (edit != null) edit.undo();
		}
	}

	public final void addEdit(TileEdit e) {
		if (e != null && this.edits != null)
			this.edits.add(e);
	}

	/**
	 * Object.clone is shallow, so the copy shares this edits array.
	 */
	@Override public final Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
