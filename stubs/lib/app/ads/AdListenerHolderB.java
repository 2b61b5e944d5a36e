// Stand-in for a Mobile Ads ad-listener holder (not on Maven Central).
package app.ads;

public class AdListenerHolderB {
    public AdEventCallback callback;
}
