// Stand-in for a Mobile Ads ad request parcel (not on Maven Central).
package app.model;

import android.os.BaseBundle;

public class RequestInfo {
    public BaseBundle extras;
    public RequestParams params;
    public String requestString;
}
