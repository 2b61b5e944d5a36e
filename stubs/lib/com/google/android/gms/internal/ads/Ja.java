// Stand-in for the Google Mobile Ads SDK internal class Ja (obfuscated, not published): the SDK's exception reporter.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class Ja {
    public static Ja f(Context context) {
        return new Ja();
    }

    public void b(String where, Throwable t) {
    }
}
