// Stand-in for androidx.concurrent's AbstractFuture.Cancellation (Google Maven AAR, not on Maven Central).
package future;

public final class Cancellation {
}
