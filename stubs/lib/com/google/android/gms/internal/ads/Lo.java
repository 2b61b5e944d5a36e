// Stand-in for the Google Mobile Ads SDK internal class Lo (obfuscated, not published): a no-op continuation.
package com.google.android.gms.internal.ads;

public final class Lo {
    public static final Lo p = new Lo();
}
