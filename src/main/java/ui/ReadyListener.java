package ui;

import adsclient.InitializationListener;

/** The Mobile Ads initialization callback: nothing to do once the SDK is ready. */
public final class ReadyListener implements InitializationListener {

    @Override
    public void onInitializationComplete(Object status) {
    }
}
