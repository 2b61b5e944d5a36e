// Stand-in for the Google Mobile Ads SDK internal class gs (obfuscated, not published): a task that loads a client.
package com.google.android.gms.internal.ads;

import android.content.Context;

import app.task.TaskSource;

public final class gs implements Runnable {
    public gs(int kind, Context context, TaskSource source) {
    }

    @Override
    public void run() {
    }
}
