// Stand-in for the Google Mobile Ads SDK internal class pG (obfuscated, not published): a spatializer state listener.
package com.google.android.gms.internal.ads;

import android.media.Spatializer;

public final class pG implements Spatializer.OnSpatializerStateChangedListener {
    public pG(uG listener) {
    }

    @Override
    public void onSpatializerEnabledChanged(Spatializer spatializer, boolean enabled) {
    }

    @Override
    public void onSpatializerAvailableChanged(Spatializer spatializer, boolean available) {
    }
}
