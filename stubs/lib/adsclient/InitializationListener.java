// Stand-in for the Mobile Ads OnInitializationCompleteListener, the Google Mobile Ads SDK (not on Maven Central).
package adsclient;

public interface InitializationListener {
    void onInitializationComplete(Object status);
}
