// Stand-in for a Mobile Ads ad-listener holder with a delegate (not on Maven Central).
package app.ads;

public class AdListenerHolder {
    public AdCallbackHolder delegate;
}
