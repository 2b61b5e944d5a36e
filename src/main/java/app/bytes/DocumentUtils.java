/*
 * Helpers for Storage Access Framework documents reached through a ContentResolver: deletion,
 * listing children, display names and searching a tree by name. Listings query the children of a
 * uri's own document id and return uris built with buildDocumentUriUsingTree, so results can be
 * passed back in. findDocument walks listChildDocuments level by level through the shared
 * pendingUris queue, and hasChildNamed pairs listChildFiles with getDisplayName. The string
 * helpers work on raw uri text that is still encoded.
 */
package app.bytes;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.editor.MapState;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class DocumentUtils {
    /**
     * Queue reused by findDocument and cleared at the start of each search; afterwards it holds
     * only the unexplored rest of the last search.
     */
    public static final LinkedList pendingUris = new LinkedList<>();

    public static void deleteDocument(ContentResolver contentResolver, Uri uri) {
        try {
            DocumentsContract.deleteDocument(contentResolver, uri);
        } catch (FileNotFoundException e) {
            // A missing document surfaces as an unchecked RuntimeException wrapping the
            // FileNotFoundException.
            throw new RuntimeException(e);
        }
    }

    // Breadth-first search below the given tree for a document with the given display name
    public static Uri findDocument(ContentResolver contentResolver, Uri uri, String name) {
        LinkedList queue = pendingUris;
        queue.clear();
        queue.add(uri);
        Uri found = null;
        while (!queue.isEmpty()) {
            // Files and directories are both listed: directories feed the next level, and files
            // are matched by name.
            ArrayList children = listChildDocuments(contentResolver, (Uri) queue.remove(), false);
            String[] projection = {"document_id", "_display_name", "mime_type"};
            Iterator it = children.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Uri child = (Uri) it.next();
                Cursor childCursor = contentResolver.query(child, projection, null, null, null);
                if (childCursor != null) {
                    try {
                        while (true) {
                            if (!childCursor.moveToNext()) {
                                break;
                            }
                            String displayName = childCursor.getString(1);
                            if (DocumentsContract.Document.MIME_TYPE_DIR.equals(childCursor.getString(2))) {
                                // Directories join the back of the queue, so a whole level is
                                // checked before any deeper one and the shallowest match wins.
                                queue.add(child);
                            } else if (displayName.equals(name)) {
                                // The match is returned as a Uri parsed from the child's text; the
                                // found checks below end the child loop and return it.
                                found = Uri.parse(child.toString());
                                break;
                            }
                        }
                    } finally {
                        childCursor.close();
                    }
                }
                if (found != null) {
                    break;
                }
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * With filesExcluded true only directories are kept, and a null cursor yields an empty list.
     * getDocumentId needs the uri to carry a document id.
     */
    public static ArrayList listChildDocuments(ContentResolver contentResolver, Uri uri, boolean filesExcluded) {
        ArrayList children = new ArrayList();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        String[] projection = {"document_id", "mime_type"};
        Cursor query = contentResolver.query(childrenUri, projection, null, null, null);
        if (query != null) {
            try {
                while (query.moveToNext()) {
                    String documentId = query.getString(0);
                    String mimeType = query.getString(1);
                    Uri childUri = DocumentsContract.buildDocumentUriUsingTree(uri, documentId);
                    if (DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType)) {
                        children.add(childUri);
                    } else if (!filesExcluded) {
                        children.add(childUri);
                    }
                }
            } finally {
                query.close();
            }
        }
        return children;
    }

    /**
     * Like listChildDocuments, but keeps only non-directory entries.
     */
    public static ArrayList listChildFiles(ContentResolver contentResolver, Uri uri) {
        ArrayList children = new ArrayList();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        String[] projection = {"document_id", "mime_type"};
        Cursor query = contentResolver.query(childrenUri, projection, null, null, null);
        if (query != null) {
            try {
                while (query.moveToNext()) {
                    String documentId = query.getString(0);
                    String mimeType = query.getString(1);
                    Uri childUri = DocumentsContract.buildDocumentUriUsingTree(uri, documentId);
                    if (!DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType)) {
                        children.add(childUri);
                    }
                }
            } finally {
                query.close();
            }
        }
        return children;
    }

    // "%2F" is an encoded '/'
    public static String getParentUri(String str) {
        // Example: "x%2Fy" gives "x" here and "y" from getFileName; a string with no encoded
        // slash, or one only at the start, gives null.
        int index = str.lastIndexOf("%2F");
        if (index > 0) {
            return str.substring(0, index);
        }
        return null;
    }

    public static String getFileName(String str) {
        int index = str.lastIndexOf("%2F");
        if (index > 0) {
            // Skips the three characters of the encoded slash; other percent codes stay encoded.
            return str.substring(index + 3);
        }
        return null;
    }

    public static String getDisplayName(ContentResolver contentResolver, Uri uri) {
        String displayName;
        // Only the first row is read; a null cursor, no rows or no _display_name column give null.
        Cursor query = contentResolver.query(uri, null, null, null, null, null);
        try {
            if (query != null) {
                if (query.moveToFirst()) {
                    int columnIndex = query.getColumnIndex("_display_name");
                    if (columnIndex >= 0) {
                        displayName = query.getString(columnIndex);
                    } else {
                        displayName = null;
                    }
                    query.close();
                    return displayName;
                }
            }
            if (query != null) {
                query.close();
            }
            return null;
        } catch (Throwable error) {
            if (query != null) {
                try {
                    query.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
            }
            throw error;
        }
    }

    // Part of the document id after the volume prefix ending in ':'
    public static String displayName(String str) {
        String documentId = DocumentsContract.getDocumentId(Uri.parse(str));
        // Example: id "primary:Maps/a.tmx" gives "Maps/a.tmx"; an id without ':' comes back whole
        // because lastIndexOf yields -1.
        return documentId.substring(documentId.lastIndexOf(':') + 1);
    }

    public static boolean hasChildNamed(String str, String name) {
        Uri treeUri = Uri.parse(str);
        // MapState.instance and its host activity must be set before this is called.
        ContentResolver contentResolver = MapState.instance.host.activity.getContentResolver();
        Iterator it = listChildFiles(contentResolver, treeUri).iterator();
        while (it.hasNext()) {
            Uri uri = (Uri) it.next();
            String displayName = getDisplayName(contentResolver, uri);
            if (displayName != null) {
                // A name containing '%' is also tried decoded, so "my%20map" matches a file shown
                // as "my map"; only files directly under the tree count.
                if (name.contains("%") && displayName.equals(Uri.decode(name))) {
                    return true;
                }
                if (displayName.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isWithin(Uri uri, Uri other) {
        List<String> otherSegments = other.getPathSegments();
        List<String> uriSegments = uri.getPathSegments();
        // Only the last path segments are compared: true when other's contains uri's, e.g.
        // "primary:Maps" within "primary:Maps/a.tmx"; a uri without path segments makes get throw.
        return otherSegments.get(otherSegments.size() - 1).contains(uriSegments.get(uriSegments.size() - 1));
    }

    public static boolean isFullUri(String str) {
        // A uri with no path segments throws here instead of returning false.
        return Uri.parse(str).getPathSegments().get(0).equals("tree");
    }

    // Builds a document uri under the tree when the child's document id starts with the tree's
    public static Uri resolveUri(String str, String childStr) {
        Uri treeUri = Uri.parse(str);
        String treeDocumentId = DocumentsContract.getDocumentId(treeUri);
        Uri childUri = Uri.parse(childStr);
        String childDocumentId = DocumentsContract.getDocumentId(childUri);
        // A prefix test: tree id "primary:Maps" accepts child id "primary:Maps/a.tmx" but not
        // "other:a.tmx".
        if (childDocumentId.indexOf(treeDocumentId) == 0) {
            return DocumentsContract.buildDocumentUriUsingTree(treeUri, childDocumentId);
        }
        return null;
    }
}
