// Stand-in for the Google Mobile Ads SDK internal class Db (obfuscated, not published): a remote ad listener.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public class Db {
    public void B(int code) throws RemoteException {
    }
}
