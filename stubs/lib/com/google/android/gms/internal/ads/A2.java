// Stand-in for the Google Mobile Ads SDK internal class A2 (obfuscated, not published): an audio target.
package com.google.android.gms.internal.ads;

public class A2 {
}
