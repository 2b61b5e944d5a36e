// Stand-in for the Google Mobile Ads SDK internal class ir (obfuscated, not published): an ad request parcel.
package com.google.android.gms.internal.ads;

import app.model.RequestInfo;

public class ir {
    public boolean q;
    public RequestInfo d;
}
