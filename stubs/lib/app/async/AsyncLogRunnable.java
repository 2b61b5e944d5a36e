// Stand-in for a Mobile Ads async logging task (not on Maven Central).
package app.async;

import android.util.Pair;

import com.google.android.gms.internal.ads.Ok;
import com.google.android.gms.internal.ads.Tk;

public final class AsyncLogRunnable implements Runnable {
    public AsyncLogRunnable(Tk adapter, Ok context, String feature, Pair[] params, int kind) {
    }

    @Override
    public void run() {
    }
}
