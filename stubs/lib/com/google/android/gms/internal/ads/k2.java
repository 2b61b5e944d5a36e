// Stand-in for the Google Mobile Ads SDK internal class k2 (obfuscated, not published): an executor holder.
package com.google.android.gms.internal.ads;

public class k2 {
}
