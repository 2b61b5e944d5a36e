// Stand-in for the Google Mobile Ads SDK internal class h6 (obfuscated, not published): a flag key.
package com.google.android.gms.internal.ads;

public final class h6 {
}
