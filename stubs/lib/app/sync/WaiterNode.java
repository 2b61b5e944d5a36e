// Stand-in for a kotlinx.coroutines internal node (a waiting thread, linked to the next waiter), Kotlin-compiled library code, R8-renamed (not served by that name).
package app.sync;

public class WaiterNode {
}
