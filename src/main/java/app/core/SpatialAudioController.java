/*
 * Keeps three untyped slots (handle, target, executor) and an enabled flag whose meaning depends
 * on how the instance was built. For report sending, handle is a Context, target a pending Task
 * and executor the callback Executor. create starts background work that completes that task, and
 * sendReport attaches its continuation as a listener of it. For spatial audio, handle is an
 * android Spatializer, and registerListener fills target and executor with the listener and its
 * Handler. The tutorial code uses only handle and enabled. The static volatile state is shared by
 * all instances and copied into every report.
 */
package app.core;

import app.task.ContinuationListener;
import app.task.Task;
import app.task.TaskSource;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.Spatializer;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.ads.A2;
import com.google.android.gms.internal.ads.J0_2;
import com.google.android.gms.internal.ads.LA;
import com.google.android.gms.internal.ads.Lo;
import com.google.android.gms.internal.ads.Rl;
import com.google.android.gms.internal.ads.X2;
import com.google.android.gms.internal.ads.X4;
import com.google.android.gms.internal.ads.gs;
import com.google.android.gms.internal.ads.k2;
import com.google.android.gms.internal.ads.n2;
import com.google.android.gms.internal.ads.pG;
import com.google.android.gms.internal.ads.r2;
import com.google.android.gms.internal.ads.rs;
import com.google.android.gms.internal.ads.uG;
import com.google.android.gms.internal.ads.vD;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class SpatialAudioController {
    public boolean enabled;
    public Object handle;
    public Object target;
    /**
     * Shared by every instance; sendReport reads it once per call and writes that value into the
     * report.
     */
    public static volatile int state = 1;
    public Object executor;

    public SpatialAudioController(Context context, Object executor, Object target, boolean enabled) {
        handle = context;
        this.executor = executor;
        this.target = target;
        this.enabled = enabled;
    }

    public SpatialAudioController(A2 target) {
        enabled = false;
        handle = null;
        executor = null;
        this.target = target;
    }

    public SpatialAudioController(Object handle, k2 executor) {
        enabled = false;
        this.handle = handle;
        this.executor = executor;
        target = null;
    }

    public SpatialAudioController() {}

    public void setExecutor(Object executor) {
        this.executor = executor;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    /**
     * The flag decides which job goes to the service. Both jobs get the same TaskSource, whose
     * task becomes the new controller's target. The controller is returned at once, before the job
     * has necessarily run.
     */
    public static SpatialAudioController create(Context context, ExecutorService service, boolean enabled) {
        TaskSource source = new TaskSource();
        if (enabled) {
            service.execute(new gs(2, context, source));
        } else {
            service.execute(new Rl(15, source));
        }
        return new SpatialAudioController(context, service, source.task, enabled);
    }

    public Task sendReport(int logSource, long sessionId, Exception e, String cpn, String ccpn) {
        // When disabled, no record is built and the fixed continuation Lo.p is chained instead, so
        // the arguments are ignored.
        if (!enabled) {
            Task pending = (Task)target;
            Executor callbackExecutor = (Executor)executor;
            Lo continuation = Lo.p;
            // Chains the continuation onto the pending task.
            Task result = new Task();
            ContinuationListener listener = new ContinuationListener(callbackExecutor, continuation, result, 0);
            pending.listeners.add(listener);
            pending.notifyListeners();
            return result;
        }
        Context context = (Context)handle;
        LA builder = X2.v();
        String packageName = context.getPackageName();
        // d() is called on the builder before every write to builder.b, and the same pairing is
        // kept for each field below.
        builder.d();
        X2.B((X2)builder.b, packageName);
        builder.d();
        X2.w((X2)builder.b, sessionId);
        // The volatile is copied to a local so the record holds a single snapshot even if another
        // thread changes it.
        int currentState = state;
        builder.d();
        X2.C((X2)builder.b, currentState);
        // For a non-null exception, both the full printed stack trace and the exception's class
        // name are recorded; with null, neither is.
        if (e != null) {
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            String stackTrace = writer.toString();
            builder.d();
            X2.x((X2)builder.b, stackTrace);
            String exceptionName = e.getClass().getName();
            builder.d();
            X2.y((X2)builder.b, exceptionName);
        }
        // ccpn and cpn are each written only when non-null, so either can be omitted
        // independently.
        if (ccpn != null) {
            builder.d();
            X2.z((X2)builder.b, ccpn);
        }
        if (cpn != null) {
            builder.d();
            X2.A((X2)builder.b, cpn);
        }
        Task pending = (Task)target;
        Executor callbackExecutor = (Executor)executor;
        // The continuation carries the log source and the filled builder, so the record is handed
        // on only through the chained task.
        J0_2 continuation = new J0_2(logSource, builder);
        // Chains the continuation onto the pending task.
        Task result = new Task();
        ContinuationListener listener = new ContinuationListener(callbackExecutor, continuation, result, 0);
        pending.listeners.add(listener);
        pending.notifyListeners();
        return result;
    }

    /**
     * Runs at most once: if target or executor is already set, it returns without registering.
     * handle must already hold a Spatializer.
     */
    public void registerListener(uG listener, Looper looper) {
        if (target != null) return;
        if (executor != null) return;
        target = new pG(listener);
        Handler handler = new Handler(looper);
        executor = handler;
        Spatializer spatializer = (Spatializer)handle;
        spatializer.addOnSpatializerStateChangedListener(new n2(handler, 2), (pG)target);
    }

    public boolean canBeSpatialized(vD audioAttributes, r2 mediaFormat) {
        // An E-AC-3 JOC stream reporting 16 channels is treated as 12 before the mask is built.
        // For example, 16 channels with that mime type gives a mask for 12, while 16 with any
        // other mime type stays 16.
        boolean isJoc = "audio/eac3-joc".equals(mediaFormat.k);
        int channelCount = mediaFormat.x;
        int channels = isJoc && channelCount == 16 ? 12 : channelCount;
        int channelMask = rs.m(channels);
        AudioFormat.Builder formatBuilder = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(channelMask);
        int sampleRate = mediaFormat.y;
        // A sample rate of -1 means none is known, so the format is built without one.
        if (sampleRate != -1) {
            formatBuilder.setSampleRate(sampleRate);
        }
        Spatializer spatializer = (Spatializer)handle;
        Object attributes = audioAttributes.a().b;
        AudioFormat format = formatBuilder.build();
        return spatializer.canBeSpatialized(((AudioAttributes)attributes), format);
    }

    /**
     * target must be non-null because it is the lock. handle is cleared under it, so a second
     * release finds null and returns early. Binder commands are flushed only after a real release.
     */
    public static void release(SpatialAudioController controller) {
        synchronized (controller.target) {
            Object client = controller.handle;
            if (client == null) {
                return;
            }
            ((X4)client).j();
            controller.handle = null;
            Binder.flushPendingCommands();
        }
    }

    /**
     * Sends a report with the exception but without either optional string.
     */
    public void reportError(int logSource, long sessionId, Exception e) {
        sendReport(logSource, sessionId, e, null, null);
    }

    /**
     * Same as reportError but without an exception, so no stack trace or class name is recorded.
     */
    public void reportEvent(int logSource, long sessionId) {
        sendReport(logSource, sessionId, null, null, null);
    }
}
