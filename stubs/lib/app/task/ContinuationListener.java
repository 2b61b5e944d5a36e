// Stand-in for Play services' continuation completion listener, Play services' Tasks API (R8-renamed; not on Maven Central).
package app.task;

import java.util.concurrent.Executor;

public final class ContinuationListener {
    public ContinuationListener(Executor executor, Object continuation, Task result, int kind) {
    }
}
