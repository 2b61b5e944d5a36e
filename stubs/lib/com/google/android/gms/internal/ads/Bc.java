// Stand-in for the Google Mobile Ads SDK internal class Bc (obfuscated, not published): the SDK's log helper, here android.util.Log.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class Bc {
    public static void b(String message) {
        Log.d("Ads", message);
    }

    public static void e(String message, Throwable t) {
        Log.e("Ads", message, t);
    }

    public static void h(String message, Throwable t) {
        Log.w("Ads", message, t);
    }

    public static void i(String message, Throwable t) {
        Log.w("Ads", message, t);
    }
}
