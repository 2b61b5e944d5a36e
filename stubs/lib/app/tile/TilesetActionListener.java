// Stand-in for the fold operation of CoroutineContext.plus, Kotlin-compiled library code, R8-renamed (not served by that name).
package app.tile;

public final class TilesetActionListener {
    public static final TilesetActionListener instance = new TilesetActionListener();
}
