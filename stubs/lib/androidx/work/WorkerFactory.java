// Stand-in for androidx.work.WorkerFactory, androidx WorkManager (Google Maven AAR, R8-renamed members; not on Maven Central).
package androidx.work;

import android.content.Context;

public abstract class WorkerFactory {
    public abstract ListenableWorker a(Context context, String className, Object parameters);
}
