// Stand-in for the Google Mobile Ads SDK internal class G6 (obfuscated, not published): a flag read at start-up; every flag is off.
package com.google.android.gms.internal.ads;

public final class G6 {
    public static final G6 a = new G6();
    public static final G6 b = new G6();

    public Object p() {
        return Boolean.FALSE;
    }
}
