// Stand-in for the Google Mobile Ads SDK internal class uG (obfuscated, not published): a spatializer listener.
package com.google.android.gms.internal.ads;

public class uG {
}
