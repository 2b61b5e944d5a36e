package ui;

import com.cysato.app.android.MainActivity;

import interstitial.Interstitial;
import interstitial.InterstitialLoadCallback;

/** The interstitial load callback: keeps the loaded ad in {@code interstitialAd} for MainHandler message 3. */
public final class InterstitialCallback extends InterstitialLoadCallback {
    public final MainActivity activity;

    public InterstitialCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * This only stores the ad. It is shown when MainHandler gets message 3, which does nothing
     * while this is still null.
     */
    @Override
    public void onAdLoaded(Interstitial ad) {
        activity.interstitialAd = ad;
    }
}
