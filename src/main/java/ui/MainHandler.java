/*
 * Handles messages on the looper it was given, either showing the activity's loaded interstitial
 * or showing an alert built from the activity's dialogTitle and dialogMessage. Those fields are
 * read when the message is handled, so they must be set before it is sent. Message codes other
 * than 3, 4 and 5 are ignored.
 */
package ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysato.app.android.MainActivity;

/**
 * The activity's main-thread handler: 3 shows the loaded interstitial, 4 shows the message dialog
 * ({@code dialogTitle}, {@code dialogMessage}), 5 asks for the working folder and opens the folder picker.
 */
public final class MainHandler extends Handler {
    public final MainActivity activity;

    public MainHandler(MainActivity activity, Looper looper, int kind) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 3:
                // Nothing is shown until an ad has loaded and been stored on the activity.
                if (activity.interstitialAd != null) {
                    activity.interstitialAd.show(activity);
                }
                break;
            case 4:
                new AlertDialog.Builder(activity)
                        .setTitle(activity.dialogTitle)
                        .setMessage(activity.dialogMessage)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                break;
            case 5:
                // The dialog cannot be cancelled, so it closes only through OK, which starts the
                // folder-tree picker. The picker's result comes back to the activity with request
                // code 6.
                new AlertDialog.Builder(activity)
                        .setTitle(activity.dialogTitle)
                        .setMessage(activity.dialogMessage)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) ->
                                activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 6))
                        .show();
                break;
        }
    }
}
