// Stand-in for the Google Mobile Ads SDK internal class l6 (obfuscated, not published): the flag registry.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class l6 {
    public static final h6 p9 = new h6();
    public static final h6 f6 = new h6();

    public static void a(Context context) {
    }
}
