// Stand-in for the Google Mobile Ads SDK internal class Tk (obfuscated, not published): a logging adapter.
package com.google.android.gms.internal.ads;

public class Tk {
}
