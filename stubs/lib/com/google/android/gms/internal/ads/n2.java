// Stand-in for the Google Mobile Ads SDK internal class n2 (obfuscated, not published): a handler executor.
package com.google.android.gms.internal.ads;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class n2 implements Executor {
    public final Handler handler;

    public n2(Handler handler, int kind) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
