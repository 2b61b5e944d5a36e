// Stand-in for the Google Mobile Ads SDK internal class Y0_2 (obfuscated, not published): a value reader interface.
package com.google.android.gms.internal.ads;

public interface Y0_2 {
    int a();

    int d();

    int e();
}
