// Stand-in for kotlin.coroutines.CoroutineContext, Kotlin-compiled library code, R8-renamed (not served by that name).
package app.tile;

public interface TileLayer {
    Object fold(Object initial, TilesetActionListener operation);
}
