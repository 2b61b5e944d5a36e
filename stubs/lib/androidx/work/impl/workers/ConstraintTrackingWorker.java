// Stand-in for androidx.work.impl.workers.ConstraintTrackingWorker, androidx WorkManager (Google Maven AAR, R8-renamed members; not on Maven Central).
package androidx.work.impl.workers;

import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;

import app.futures.WorkFuture;

public abstract class ConstraintTrackingWorker extends ListenableWorker {
    public static String o = "ConstraintTrkngWrkr";

    public Object j;
    public final Object k = new Object();
    public volatile boolean l;
    public WorkFuture m;
    public ListenableWorker n;

    public WorkerFactory getWorkerFactory() {
        return null;
    }
}
