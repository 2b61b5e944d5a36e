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
    public static final LinkedList pendingUris = new LinkedList<>();

    public static void deleteDocument(ContentResolver contentResolver, Uri uri) {
        try {
            DocumentsContract.deleteDocument(contentResolver, uri);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    // Breadth-first search below the given tree for a document with the given display name
    public static Uri findDocument(ContentResolver contentResolver, Uri uri, String name) {
        LinkedList linkedList = pendingUris;
        linkedList.clear();
        linkedList.add(uri);
        Uri found = null;
        while (!linkedList.isEmpty()) {
            ArrayList listChildDocuments = listChildDocuments(contentResolver, (Uri) linkedList.remove(), false);
            String[] projection = {"document_id", "_display_name", "mime_type"};
            Iterator it = listChildDocuments.iterator();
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
                            String string = childCursor.getString(1);
                            if (DocumentsContract.Document.MIME_TYPE_DIR.equals(childCursor.getString(2))) {
                                linkedList.add(child);
                            } else if (string.equals(name)) {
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

    public static ArrayList listChildDocuments(ContentResolver contentResolver, Uri uri, boolean filesExcluded) {
        ArrayList arrayList = new ArrayList();
        Uri buildChildDocumentsUriUsingTree = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        String[] projection = {"document_id", "mime_type"};
        Cursor query = contentResolver.query(buildChildDocumentsUriUsingTree, projection, null, null, null);
        if (query != null) {
            try {
                while (query.moveToNext()) {
                    String string = query.getString(0);
                    String mimeType = query.getString(1);
                    Uri buildDocumentUriUsingTree = DocumentsContract.buildDocumentUriUsingTree(uri, string);
                    if (DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType)) {
                        arrayList.add(buildDocumentUriUsingTree);
                    } else if (!filesExcluded) {
                        arrayList.add(buildDocumentUriUsingTree);
                    }
                }
            } finally {
                query.close();
            }
        }
        return arrayList;
    }

    public static ArrayList listChildFiles(ContentResolver contentResolver, Uri uri) {
        ArrayList arrayList = new ArrayList();
        Uri buildChildDocumentsUriUsingTree = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        String[] projection = {"document_id", "mime_type"};
        Cursor query = contentResolver.query(buildChildDocumentsUriUsingTree, projection, null, null, null);
        if (query != null) {
            try {
                while (query.moveToNext()) {
                    String string = query.getString(0);
                    String mimeType = query.getString(1);
                    Uri buildDocumentUriUsingTree = DocumentsContract.buildDocumentUriUsingTree(uri, string);
                    if (!DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType)) {
                        arrayList.add(buildDocumentUriUsingTree);
                    }
                }
            } finally {
                query.close();
            }
        }
        return arrayList;
    }

    // "%2F" is an encoded '/'
    public static String getParentUri(String str) {
        int indexOf = str.lastIndexOf("%2F");
        if (indexOf > 0) {
            return str.substring(0, indexOf);
        }
        return null;
    }

    public static String getFileName(String str) {
        int lastIndexOf = str.lastIndexOf("%2F");
        if (lastIndexOf > 0) {
            return str.substring(lastIndexOf + 3);
        }
        return null;
    }

    public static String getDisplayName(ContentResolver contentResolver, Uri uri) {
        String string;
        Cursor query = contentResolver.query(uri, null, null, null, null, null);
        try {
            if (query != null) {
                if (query.moveToFirst()) {
                    int columnIndex = query.getColumnIndex("_display_name");
                    if (columnIndex >= 0) {
                        string = query.getString(columnIndex);
                    } else {
                        string = null;
                    }
                    query.close();
                    return string;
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
        return documentId.substring(documentId.lastIndexOf(':') + 1);
    }

    public static boolean hasChildNamed(String str, String name) {
        Uri parse = Uri.parse(str);
        ContentResolver contentResolver = MapState.instance.host.activity.getContentResolver();
        Iterator it = listChildFiles(contentResolver, parse).iterator();
        while (it.hasNext()) {
            Uri uri = (Uri) it.next();
            String displayName = getDisplayName(contentResolver, uri);
            if (displayName != null) {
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
        List<String> pathSegments = other.getPathSegments();
        List<String> otherSegments = uri.getPathSegments();
        return pathSegments.get(pathSegments.size() - 1).contains(otherSegments.get(otherSegments.size() - 1));
    }

    public static boolean isFullUri(String str) {
        return Uri.parse(str).getPathSegments().get(0).equals("tree");
    }

    // Builds a document uri under the tree when the child's document id starts with the tree's
    public static Uri resolveUri(String str, String childStr) {
        Uri parse = Uri.parse(str);
        String treeDocumentId = DocumentsContract.getDocumentId(parse);
        Uri childUri = Uri.parse(childStr);
        String childDocumentId = DocumentsContract.getDocumentId(childUri);
        if (childDocumentId.indexOf(treeDocumentId) == 0) {
            return DocumentsContract.buildDocumentUriUsingTree(parse, childDocumentId);
        }
        return null;
    }
}
