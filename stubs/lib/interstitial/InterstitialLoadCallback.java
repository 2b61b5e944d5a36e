// Stand-in for the Mobile Ads InterstitialAdLoadCallback, the Google Mobile Ads SDK (not on Maven Central).
package interstitial;

public abstract class InterstitialLoadCallback {
    public abstract void onAdLoaded(Interstitial ad);
}
