// Stand-in for a kotlinx.coroutines internal node, Kotlin-compiled library code, R8-renamed (not served by that name).
package app.sync;

public class Point2 {
}
