// Stand-in for WorkManager's SettableFuture / ListenableFuture, androidx WorkManager (Google Maven AAR, R8-renamed members; not on Maven Central).
package app.futures;

import java.util.concurrent.Executor;

public class WorkFuture {
    public boolean set(Object result) {
        return true;
    }

    public boolean setException(Throwable t) {
        return true;
    }

    public boolean setFuture(WorkFuture future) {
        return true;
    }

    public void addListener(Runnable listener, Executor executor) {
        executor.execute(listener);
    }
}
