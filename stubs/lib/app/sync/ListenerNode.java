// Stand-in for a kotlinx.coroutines internal node (a listener, set beside the waiters), Kotlin-compiled library code, R8-renamed (not served by that name).
package app.sync;

public class ListenerNode {
}
