/*
 * Shows the message as an Android toast on the given activity, using the long duration when
 * keepAlive is true and the short one otherwise.
 */
package ui;

import android.widget.Toast;

import com.cysato.app.android.MainActivity;

/** Shows a status toast; run on the UI thread by {@code MainActivity.showStatus}. */
public final class StatusRunnable implements Runnable {
    public final MainActivity activity;
    public final String message;
    public final boolean keepAlive;

    public StatusRunnable(MainActivity activity, String message, boolean keepAlive, boolean backThread, int kind) {
        this.activity = activity;
        this.message = message;
        this.keepAlive = keepAlive;
    }

    @Override
    public void run() {
        Toast.makeText(activity, message, keepAlive ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
