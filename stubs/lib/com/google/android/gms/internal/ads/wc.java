// Stand-in for the Google Mobile Ads SDK internal class wc (obfuscated, not published): the SDK's background executors.
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;

public final class wc {
    public static final Executor a = Runnable::run;
    public static final Executor b = Runnable::run;
}
