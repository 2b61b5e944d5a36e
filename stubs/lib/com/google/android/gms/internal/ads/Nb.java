// Stand-in for the Google Mobile Ads SDK internal class Nb (obfuscated, not published): the ad web view with its click settings.
package com.google.android.gms.internal.ads;

public class Nb extends Pb {
    public final Settings g = new Settings();

    public void a(String url, Object extras, int kind) {
    }

    public static final class Settings {
        public boolean j;
    }
}
