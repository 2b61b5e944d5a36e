// Stand-in for the Mobile Ads settings service binder, the Google Mobile Ads SDK (not on Maven Central).
package adsclient;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.p9;

public final class SettingService {
    public void registerCallback(InitCallback callback) throws RemoteException {
    }

    public void setAdapterCreator(p9 creator) throws RemoteException {
    }
}
