// Stand-in for the Google Mobile Ads SDK internal class Qa (obfuscated, not published): click-ping URL settings.
package com.google.android.gms.internal.ads;

import java.util.List;

public final class Qa {
    public final List b;
    public final boolean a;

    public Qa(List urls, boolean enabled) {
        this.b = urls;
        this.a = enabled;
    }
}
