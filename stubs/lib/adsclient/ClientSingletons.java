// Stand-in for the Mobile Ads client singletons (flag values), the Google Mobile Ads SDK (not on Maven Central); every flag is off.
package adsclient;

import com.google.android.gms.internal.ads.h6;

public final class ClientSingletons {
    public static final ClientSingletons instance = new ClientSingletons();

    public final Flags flags = new Flags();

    public static final class Flags {
        public Object get(h6 flag) {
            return Boolean.FALSE;
        }
    }
}
