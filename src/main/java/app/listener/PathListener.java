/*
 * Callback told of a new path together with its title.
 */
package app.listener;

public interface PathListener {
   public void onPathChanged(final String path, final String title);
}
