// Stand-in for the Mobile Ads flag values (not on Maven Central); every flag is off.
package app.model;

import com.google.android.gms.internal.ads.h6;

public final class ConfigHolder {
    public static final ConfigHolder instance = new ConfigHolder();

    public final Flags flags = new Flags();

    public static final class Flags {
        public Object get(h6 flag) {
            return Boolean.FALSE;
        }
    }
}
