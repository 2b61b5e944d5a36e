/*
 * Runs one job chosen by the case number a, and casts c and b to whatever types that case works
 * on. Some cases do work off the GL thread and then post the rest through Gdx.app.postRunnable.
 * Others start Android activities or settle a WorkManager future. A case number that is not listed
 * does nothing.
 */
package com.google.android.gms.internal.ads;

import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import app.editor.MiniMapOverlay;
import app.editor.ObjectTileLayer;
import app.editor.Task;
import app.editor4.BackgroundImageListener;
import app.editor4.MapDialogs;
import app.futures.WorkFuture;
import app.task.TaskRunnable;
import app.work.RetryResult;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.cysato.app.android.MainActivity;

/**
 * The merged runnable: {@code c} is the owner, {@code b} the payload, {@code a} the case.
 * 10 load the last project, 11 build a minimap layer texture, 13 save the picked document,
 * 14 import the .tsx files of the picked folder, 15 open a tutorial video, 16 WorkManager's
 * delegate-future listener, 23 wait for the background image pick and show its dialog again.
 */
public final class mw implements Runnable {
    public final int a;
    public final Object b;
    public final Object c;

    /**
     * b and c must be of the types that case a casts them to, or run throws a ClassCastException.
     */
    public mw(Object c, Object b, int a, boolean d) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public void run() {
        switch (a) {
            case 10:
                // Hands this same runnable to the GL thread, wrapped in TaskRunnable case 3.
                Gdx.app.postRunnable(new TaskRunnable(3, this));
                return;
            case 11: {
                MiniMapOverlay overlay = (MiniMapOverlay) c;
                ObjectTileLayer layer = (ObjectTileLayer) b;
                Pixmap[][] pixmaps = MiniMapOverlay.toPixmaps(layer);
                Pixmap stitched = MiniMapOverlay.stitchPixmaps(pixmaps);
                // When nothing could be stitched, the per-cell pixmaps are disposed here and no
                // texture job is posted.
                if (stitched == null) {
                    MiniMapOverlay.disposePixmaps(pixmaps);
                    return;
                }
                // The target size comes from the minimap size, clamped to at least 1 on each side
                // because a pixmap needs positive sides. For example, a size of (0.4, 120) gives 1
                // x 120.
                Pixmap scaled = new Pixmap(Math.max(1, (int) overlay.minimapSize.x),
                        Math.max(1, (int) overlay.minimapSize.y), Pixmap.Format.RGBA8888);
                scaled.setFilter(Pixmap.Filter.BiLinear);
                scaled.drawPixmap(stitched, 0, 0, stitched.getWidth(), stitched.getHeight(),
                        0, 0, scaled.getWidth(), scaled.getHeight());
                // None of the pixmaps is disposed here: the scaled, stitched and per-cell pixmaps
                // all go to the Task posted to the GL thread.
                Gdx.app.postRunnable(new Task(overlay, scaled, layer, stitched, pixmaps));
                return;
            }
            case 13:
                MainActivity.saveDocument((MainActivity) c, (Intent) b);
                return;
            case 14: {
                // the picked tree as a document uri, which the folder listing needs
                Uri tree = (Uri) b;
                Uri folder = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
                // A new runnable of the same case carries the document uri of the folder into
                // TaskRunnable case 5 on the GL thread.
                Gdx.app.postRunnable(new TaskRunnable(5, new mw(c, folder, 14, false)));
                return;
            }
            case 15:
                ((MainActivity) c).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) b)));
                return;
            case 16: {
                ConstraintTrackingWorker worker = (ConstraintTrackingWorker) c;
                // The flag check and the future update both happen while holding the lock on
                // worker.k, so another thread that holds that lock cannot come between them.
                synchronized (worker.k) {
                    if (worker.l) {
                        worker.m.set(new RetryResult());
                    } else {
                        worker.m.setFuture((WorkFuture) b);
                    }
                }
                return;
            }
            case 23: {
                BackgroundImageListener listener = (BackgroundImageListener) c;
                MainActivity activity = (MainActivity) b;
                long start = System.currentTimeMillis();
                // Polls every 5 ms, blocking the thread that runs it, until pickState becomes 3 or
                // timeoutMillis has passed. Only a picked image ends the wait early and opens a
                // dialog.
                while (activity.pickState != 3 && System.currentTimeMillis() - start < MapDialogs.timeoutMillis) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (activity.hasPickedImage()) {
                        // The file name is read before markPickPending is called. The dialog is
                        // built and added to the stage on the GL thread, where scene2d actors are
                        // changed.
                        String name = activity.fileName;
                        activity.markPickPending();
                        Gdx.app.postRunnable(() -> {
                            Dialog dialog = MapDialogs.showBackgroundImageDialog(listener.owner, name,
                                    listener.x, listener.y, listener.width, listener.height, listener.skin);
                            listener.stage.addActor(dialog);
                        });
                        return;
                    }
                }
                return;
            }
        }
    }
}
