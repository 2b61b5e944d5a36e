// Stand-in for a Mobile Ads ad-listener holder (not on Maven Central).
package app.ads;

public class AdCallbackHolder {
    public AdEventCallback callback;
}
