package app.history;

import app.mapedit.EditTarget;
import app.mapedit.MapEdit;
import app.mapedit.ShapeEdit;
import com.badlogic.gdx.utils.Array;
import java.util.Stack;

/** The undo and redo stacks of the map edits; edits of a blocked target stay put while a shape draft is open. */
public final class UndoHistory {
	public Stack<MapEdit> undoStack = new Stack<MapEdit>();
	public Stack<MapEdit> redoStack = new Stack<MapEdit>();
	public Array<EditTarget> blockedTargets = new Array<EditTarget>(0);

	/** Records a new user edit: it goes onto the undo stack and the redo stack is dropped. */
	public void record(MapEdit edit) {
		undoStack.push(edit);
		while (!redoStack.empty()) redoStack.pop().release();
	}

	public void pushUndo(MapEdit edit) {
		undoStack.push(edit);
	}

	public void pushRedo(MapEdit edit) {
		redoStack.push(edit);
	}

	/** A shape draft was finished: its vertex edits refer to the draft's points and are dropped. */
	public void commit() {
		removeShapeEdits(undoStack);
		removeShapeEdits(redoStack);
	}

	private static void removeShapeEdits(Stack<MapEdit> stack) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i) instanceof ShapeEdit) stack.remove(i).release();
		}
	}

	public void clear() {
		while (!undoStack.empty()) undoStack.pop().release();
		while (!redoStack.empty()) redoStack.pop().release();
		blockedTargets.clear();
	}
}
