// Stand-in for the Mobile Ads background initialization task, the Google Mobile Ads SDK (not on Maven Central).
package adsclient;

import android.content.Context;

public final class InitRunnable implements Runnable {
    public InitRunnable(SettingManager manager, Context context, int kind) {
    }

    @Override
    public void run() {
    }
}
