// Stand-in for a kotlinx.coroutines internal state, Kotlin-compiled library code, R8-renamed (not served by that name).
package app.sync;

public class SharedState {
}
