// Stand-in for the Google Mobile Ads SDK internal class vD (obfuscated, not published): audio attributes holder.
package com.google.android.gms.internal.ads;

public class vD {
    public Object b;

    public vD a() {
        return this;
    }
}
