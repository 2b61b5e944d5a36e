// Stand-in for androidx.work.ListenableWorker, androidx WorkManager (Google Maven AAR, R8-renamed members; not on Maven Central).
package androidx.work;

import android.content.Context;

import app.futures.WorkFuture;

import java.util.UUID;
import java.util.concurrent.Executor;

public abstract class ListenableWorker {
    public Context getApplicationContext() {
        return null;
    }

    public UUID getId() {
        return null;
    }

    public Data getInputData() {
        return null;
    }

    public Object getTaskExecutor() {
        return null;
    }

    public Executor getBackgroundExecutor() {
        return null;
    }

    public WorkFuture startWork() {
        return null;
    }
}
