// Stand-in for the Google Mobile Ads SDK internal class Ic (obfuscated, not published): the SDK's logging executor.
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;

public final class Ic {
    public static final Executor a = Runnable::run;
}
