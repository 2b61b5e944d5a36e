// Stand-in for the Google Mobile Ads SDK internal class Pb (obfuscated, not published): an ad web view.
package com.google.android.gms.internal.ads;

public class Pb {
}
