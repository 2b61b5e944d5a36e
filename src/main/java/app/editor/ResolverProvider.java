/*
 * Gives EditorApplication access to an Android content resolver.
 */
package app.editor;

import android.content.ContentResolver;

public interface ResolverProvider {

	ContentResolver getContentResolver();
}
