/*
 * Decides whether a click should be handled and forwards a clicked URL to one of two targets. If
 * adView is present it receives the URL. Otherwise each ping URL in urlConfig gets the encoded URL
 * in its placeholder and is requested through NetUtil. Both methods test the same pair of flags:
 * adView's g.j and urlConfig.a.
 */
package app.ads;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.net.NetUtil;

import com.google.android.gms.internal.ads.Nb;
import com.google.android.gms.internal.ads.Pb;
import com.google.android.gms.internal.ads.Qa;

import java.util.Collections;
import java.util.List;

public final class AdClickHandler {
    public final Context context;
    public final Pb adView;
    public final Qa urlConfig;
    public boolean clickEnabled;

    public AdClickHandler(Context context, Pb adView) {
        this.context = context;
        this.adView = adView;
        this.urlConfig = new Qa(Collections.emptyList(), false);
    }

    public final boolean shouldHandleClick() {
        // Because && binds tighter than ||, this is (neither flag set) || clickEnabled, so
        // clickEnabled alone is enough to return true.
        return (this.adView == null || !((Nb) this.adView).g.j) && !this.urlConfig.a || this.clickEnabled;
    }

    public final void handleClick(String url) {
        // Does nothing unless adView's g.j or urlConfig.a is set; a null url is turned into an
        // empty string before it is forwarded.
        if (this.adView != null && ((Nb) this.adView).g.j || this.urlConfig.a) {
            if (url == null) {
                url = "";
            }
            // A non-null adView takes priority, so the ping URLs are used only when adView is
            // null.
            if (this.adView != null) {
                ((Nb) this.adView).a(url, null, 3);
            } else if (this.urlConfig.a) {
                List pingUrls = this.urlConfig.b;
                if (pingUrls != null) {
                    for (String pingUrl : (List<String>) pingUrls) {
                        if (!TextUtils.isEmpty(pingUrl)) {
                            // Each configured URL carries the clicked URL in its placeholder.
                            String resolved = pingUrl.replace("{NAVIGATION_URL}", Uri.encode(url));
                            NetUtil netUtil = AdServices.instance.netUtil;
                            NetUtil.pingUrl(this.context, "", resolved);
                        }
                    }
                }
            }
        }
    }
}
