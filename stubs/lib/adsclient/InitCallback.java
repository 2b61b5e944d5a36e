// Stand-in for the Mobile Ads initialization callback binder, the Google Mobile Ads SDK (not on Maven Central).
package adsclient;

public final class InitCallback {
    public InitCallback(int kind, SettingManager manager) {
    }
}
