// Stand-in for the Google Mobile Ads SDK internal class Rl (obfuscated, not published): a task that completes a source.
package com.google.android.gms.internal.ads;

import app.task.TaskSource;

public final class Rl implements Runnable {
    public Rl(int kind, TaskSource source) {
    }

    @Override
    public void run() {
    }
}
