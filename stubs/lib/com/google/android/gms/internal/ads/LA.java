// Stand-in for the Google Mobile Ads SDK internal class LA (obfuscated, not published): a protobuf builder.
package com.google.android.gms.internal.ads;

public class LA {
    public Object b = new X2();

    public void d() {
    }
}
