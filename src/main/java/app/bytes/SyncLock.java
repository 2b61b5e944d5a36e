/*
 * Shares one static lock object and five format names.
 */
package app.bytes;

public abstract class SyncLock {
    public static final Object lock = new Object();
    public static final String[] FORMAT_NAMES = {"XML", "CSV", "Base64", "Base64-gzip", "Base64-zlib"};
}
