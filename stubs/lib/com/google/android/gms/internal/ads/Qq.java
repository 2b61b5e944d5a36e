// Stand-in for the Google Mobile Ads SDK internal class Qq (obfuscated, not published): a byte reader.
package com.google.android.gms.internal.ads;

public class Qq {
    public int o() {
        return 0;
    }

    public int r() {
        return 0;
    }
}
