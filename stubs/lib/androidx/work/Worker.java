// Stand-in for androidx.work.Worker, androidx WorkManager (Google Maven AAR, R8-renamed members; not on Maven Central).
package androidx.work;

import app.futures.WorkFuture;

public abstract class Worker extends ListenableWorker {
    public WorkFuture j;

    public abstract Object doWork();
}
