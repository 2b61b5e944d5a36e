// Stand-in for the Google Mobile Ads SDK internal class Ok (obfuscated, not published): a logging context.
package com.google.android.gms.internal.ads;

public class Ok {
}
