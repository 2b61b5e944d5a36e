// Stand-in for a Mobile Ads completion-callback holder (not on Maven Central).
package app.ads;

import android.os.RemoteException;

import java.util.List;

public class AdCompletionHolder {
    public Callback callback;

    public interface Callback {
        void F1(List results) throws RemoteException;
    }
}
