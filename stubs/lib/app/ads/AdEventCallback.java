// Stand-in for the Mobile Ads remote ad listener (not on Maven Central).
package app.ads;

import android.os.RemoteException;

public interface AdEventCallback {
    void onAdFailedToLoad(int code) throws RemoteException;
}
