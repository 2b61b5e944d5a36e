// Stand-in for the Google Mobile Ads SDK internal class X4 (obfuscated, not published): a service client.
package com.google.android.gms.internal.ads;

public class X4 {
    public void j() {
    }
}
