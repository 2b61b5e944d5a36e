// Stand-in for kotlin.coroutines.EmptyCoroutineContext, Kotlin-compiled library code, R8-renamed (not served by that name).
package app.tile;

public final class EmptyContext implements TileLayer {
    public static final EmptyContext instance = new EmptyContext();

    @Override
    public Object fold(Object initial, TilesetActionListener operation) {
        return initial;
    }
}
