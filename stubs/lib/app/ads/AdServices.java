// Stand-in for the Mobile Ads service singletons (not on Maven Central).
package app.ads;

import app.net.NetUtil;

public final class AdServices {
    public static final AdServices instance = new AdServices();

    public final NetUtil netUtil = new NetUtil();
}
