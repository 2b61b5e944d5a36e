// Stand-in for the Google Mobile Ads SDK internal class r2 (obfuscated, not published): a media format.
package com.google.android.gms.internal.ads;

public class r2 {
    public String k;
    public int x;
    public int y;
}
