/*
 * Base undo entry: undo reverses one change, release drops references; kind defaults to COMMAND.
 */
package app.mapedit;

public abstract class MapEdit {
   public EditTarget kind = EditTarget.COMMAND;
   public abstract void undo();
   public abstract void release();
}
