/*
 * Declares a single no-argument update method for the types that implement it.
 */
package app.editor;

public interface Updatable {

	void update();
}
