// Stand-in for the Mobile Ads InterstitialAd, the Google Mobile Ads SDK (not on Maven Central); it loads no ad and shows none.
package interstitial;

import android.app.Activity;
import android.content.Context;

public class Interstitial {
    public static void load(Context context, String adUnitId, request.AdRequest request, InterstitialLoadCallback callback) {
    }

    public void show(Activity activity) {
    }
}
