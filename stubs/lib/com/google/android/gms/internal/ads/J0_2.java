// Stand-in for the Google Mobile Ads SDK internal class J0_2 (obfuscated, not published): a crash-report continuation.
package com.google.android.gms.internal.ads;

public final class J0_2 {
    public J0_2(int logSource, LA builder) {
    }
}
