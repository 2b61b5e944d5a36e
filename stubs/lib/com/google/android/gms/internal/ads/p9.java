// Stand-in for the Google Mobile Ads SDK internal class p9 (obfuscated, not published): the adapter creator handed to the settings service.
package com.google.android.gms.internal.ads;

public final class p9 {
}
