// Stand-in for the Google Mobile Ads SDK internal class rs (obfuscated, not published): media utilities.
package com.google.android.gms.internal.ads;

public final class rs {
    public static int m(int channels) {
        return 0;
    }
}
