// Stand-in for the Mobile Ads settings manager (MobileAds.initialize), the Google Mobile Ads SDK (not on Maven Central); it initializes nothing.
package adsclient;

import android.content.Context;

import java.util.ArrayList;

public final class SettingManager {
    private static final SettingManager INSTANCE = new SettingManager();

    public final Object lock = new Object();
    public final Object settingLock = new Object();
    public final Object listeners = new ArrayList();
    public final Object requestConfiguration = new Object();
    public Object service;
    public boolean initializing;
    public boolean initialized;

    public static SettingManager getInstance() {
        return INSTANCE;
    }

    public void connect(Context context) {
        if (service == null) {
            service = new SettingService();
        }
    }

    public void initialize(Context context) {
    }

    public void reportStatus() {
    }
}
