// Stand-in for the thread factory of androidx.arch.core's task executor (Google Maven AAR, not on Maven Central).
package threads;

import java.util.concurrent.ThreadFactory;

public final class ThreadNamer implements ThreadFactory {
    public ThreadNamer(int kind) {
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Threads keep default names here, unlike androidx, which numbers its executor threads.
        return new Thread(runnable);
    }
}
