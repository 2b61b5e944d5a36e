// Stand-in for the Mobile Ads URL pinger (not on Maven Central); it pings nothing.
package app.net;

import android.content.Context;

public final class NetUtil {
    public static void pingUrl(Context context, String userAgent, String url) {
    }
}
