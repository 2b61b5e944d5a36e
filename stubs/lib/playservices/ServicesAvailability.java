// Stand-in for Play services' GoogleApiAvailability (not on Maven Central); services are reported available.
package playservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class ServicesAvailability {
    public static final ServicesAvailability instance = new ServicesAvailability();

    public int check(Context context, int minVersion) {
        return 0;
    }

    public Dialog createErrorDialog(Activity activity, int status, int requestCode, DialogInterface.OnCancelListener listener) {
        return null;
    }
}
