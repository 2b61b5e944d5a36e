/*
 * Packs many unrelated background jobs into one Runnable: the constructor stores an integer id and
 * a payload, and run() switches on that id and casts the payload to the type its branch expects.
 * The branches cover map-editor work (loading, saving, tileset import, PNG and collision export,
 * touch and tile-pick polling), ad failure notices, a worker that checks constraints before
 * handing off to another worker, session start and stop, and by default a database invalidation
 * pass. Many editor branches share the MapState.instance and AppSettings.instance singletons, and
 * saving and PNG export both lock on SyncLock.lock so they cannot overlap. The default branch
 * calls getInvalidatedTableIds while it holds the database's close read lock.
 */
package app.task;

import app.work.FailureResult;
import app.work.RetryResult;
import app.work.WorkLogger;

import app.ads.AdCompletionHolder;
import app.ads.AdEventCallback;
import app.ads.AdListenerHolder;
import app.ads.AdCallbackHolder;
import app.ads.SqlQuery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.google.android.gms.internal.ads.Bc;
import com.google.android.gms.internal.ads.Db;
import com.google.android.gms.internal.ads.J0_2;
import com.google.android.gms.internal.ads.mw;
import com.google.android.gms.internal.ads.nB;
import com.cysato.app.android.MainActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import app.session.ConnectionSession;
import app.session.ClientSession;
import app.session.ConnectionBuilder;

import app.api.ApiClient;
import app.component.ComponentHolder;
import app.component.ComponentState;
import app.connection.ConnectionStatus;
import app.constraints.ConstraintsTracker;
import app.futures.WorkFuture;
import app.objects.PolygonObject;
import app.room.InvalidationTracker;
import app.room.ObserverWrapper;
import app.sqlite.SqlDatabase;
import app.net.ActionRunner;
import app.net.ResourceReleaser;
import app.text.TextJoiner;
import app.workimpl.WorkRuntime;
import app.workmodel.WorkSpecRecord;
import app.editor.MapState;
import app.editor.EditorApplication;
import app.editor.ObjectTileLayer;
import app.input.MapTouchHandler;
import app.input.TilesetPalette;
import app.export.TileMapExporter;
import app.export.CollisionExporter;
import app.export.TsxImporter;
import app.editor3.ExportMenuListener;
import app.editor3.DialogActionListener;
import app.editor4.MenuActionClickListener;
import app.editor4.MapGenListener;
import app.editor4.MapDialogs;
import app.net.ResourceCloser;
import app.threading.ObserverIterator;
import app.bytes.AppSettings;
import app.bytes.SyncLock;
import app.bytes.DocumentUtils;

/**
 * The id and the payload must match: if an id is paired with a payload of another type, run()
 * throws ClassCastException at the cast in that branch.
 */
public final class TaskRunnable implements Runnable {

    /**
     * Holds the object a branch works on; its real type depends on taskId, so each branch casts it
     * again where it is used.
     */
    public final Object payload;
    /**
     * Chooses the switch branch in run(); any value without its own case, such as 26 or -1, falls
     * to the default invalidation branch.
     */
    public final int taskId;

    public TaskRunnable(int taskId, Object payload) {
        this.taskId = taskId;
        this.payload = payload;
    }

    /**
     * Fixes the id at 25, so run() on this instance takes case 25; the builder argument is not
     * stored.
     */
    public TaskRunnable(ConnectionBuilder builder, J0_2 payload) {
        this.taskId = 25;
        this.payload = payload;
    }

    /**
     * Collects the ids in column 0 of every row marked invalidated = 1, closing the cursor in
     * finally so an exception in the loop does not leak it. The cleanup statement runs only when
     * at least one id was found, so a pass that finds nothing writes nothing. For example, rows
     * with ids 3 and 7 flagged give {3, 7}, and then executeUpdateDelete runs once.
     */
    public HashSet<Integer> getInvalidatedTableIds() {
        HashSet<Integer> invalidatedTableIds = new HashSet<>();
        Cursor cursor = ((InvalidationTracker) this.payload).database.query(new SqlQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", 5));
        try {
            while (cursor.moveToNext()) {
                invalidatedTableIds.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        if (!invalidatedTableIds.isEmpty()) {
            ((InvalidationTracker) this.payload).cleanupStatement.executeUpdateDelete();
        }
        return invalidatedTableIds;
    }

    @Override
    public void run() {
        // Locals used by more than one branch are declared before the switch: out must be visible
        // to the close code after the save branch's try, and workerClassName stays null unless the
        // input data holds a String.
        int switchingField = this.taskId;
        OutputStream out = null;
        String workerClassName = null;
        switch (switchingField) {
            case 0:
                AppSetIdStore appSetIdStore = (AppSetIdStore) this.payload;
                long lastUsed = AppSetIdStore.getPreferences((Context) appSetIdStore.context).getLong("app_set_id_last_used_time", -1L);
                // A missing timestamp (-1) means no expiry is checked. Otherwise the deadline is
                // the last-used time plus 33696000000 ms; for example, a last use at 1000 gives a
                // deadline of 33696001000, and the ID is cleared only once the current time is
                // past it.
                long expirationTime = lastUsed != -1 ? 33696000000L + lastUsed : -1;
                if (expirationTime != -1 && System.currentTimeMillis() > expirationTime) {
                    Context context = (Context) appSetIdStore.context;
                    // If removing the ID fails, the error is only logged and the timestamp removal
                    // below is still tried; neither failure is rethrown.
                    if (!AppSetIdStore.getPreferences(context).edit().remove("app_set_id").commit()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(context.getPackageName());
                        String valueOf = String.valueOf(sb.toString());
                        Log.e("AppSet", valueOf.length() != 0 ? "Failed to clear app set ID generated for App ".concat(valueOf) : new String("Failed to clear app set ID generated for App "));
                    }
                    // The timestamp is removed through getSharedPreferences("app_set_id_storage",
                    // 0), while the ID above is removed through AppSetIdStore.getPreferences.
                    if (!context.getSharedPreferences("app_set_id_storage", 0).edit().remove("app_set_id_last_used_time").commit()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(context.getPackageName());
                        String valueOf = String.valueOf(sb.toString());
                        Log.e("AppSet", valueOf.length() != 0 ? "Failed to clear app set ID last used time for App ".concat(valueOf) : new String("Failed to clear app set ID last used time for App "));
                        return;
                    }
                    return;
                }
                return;
            case 1:
                Worker worker = (Worker) this.payload;
                try {
                    // Passes doWork's return value to j.set; any Throwable, unchecked errors
                    // included, goes to j.setException instead of escaping run().
                    worker.j.set(worker.doWork());
                    return;
                } catch (Throwable th) {
                    worker.j.setException(th);
                    return;
                }
            case 2:
                // Reads state under the holder's lock so it cannot change between the null check
                // and the notify call; a null state means nothing is notified.
                synchronized (((ComponentHolder) this.payload).lock) {
                    ComponentState state = ((ComponentHolder) this.payload).state;
                    if (state != null) {
                        state.listener.notifyListener();
                    }
                }
                return;
            case 3: {
                mw loadJob = (mw) this.payload;
                EditorApplication application = (EditorApplication) loadJob.c;
                InputStream input = (InputStream) loadJob.b;
                if (input != null) {
                    try {
                        // An empty stream (available() == 0) is not handed to the loader.
                        // stateRestored becomes true only when load returns true, and IO or Gdx
                        // errors are only printed.
                        if (input.available() > 0 && MapState.instance.mapLoader.load(input)) {
                            AppSettings.instance.stateRestored = true;
                        }
                    } catch (IOException | GdxRuntimeException e) {
                        e.printStackTrace();
                    } finally {
                        // The stream is closed in finally whether loading succeeded, failed or
                        // threw.
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Rebuilds whenever the flag is set, including when it was already true before
                // this run and the load above failed.
                if (AppSettings.instance.stateRestored) {
                    application.rebuildMap();
                }
                return;
            }
            case 4: {
                // saveBusy is raised before the short sleep and lowered on each exit path that
                // returns normally. A Throwable rethrown from the last catch leaves it true.
                AppSettings.instance.saveBusy = true;
                try {
                    Thread.sleep(5);
                    AppSettings.instance.saveBusy = true;
                    // An empty "lp" preference ends the save before any lock is taken or stream
                    // opened.
                    if (((MainActivity) this.payload).getPref("lp").isEmpty()) {
                        AppSettings.instance.saveBusy = false;
                        AppSettings.instance.saveBusy = false;
                        return;
                    }
                    // Holding SyncLock.lock keeps this write from overlapping the PNG export in
                    // case 13, which takes the same lock.
                    synchronized (SyncLock.lock) {
                        String pending = ((MainActivity) this.payload).getPref("pf");
                        String parent = ((MainActivity) this.payload).getPref("prd");
                        // Writes only if the pending file URI lies within the "prd" parent URI;
                        // otherwise the user gets an error dialog and nothing is written.
                        if (DocumentUtils.isWithin(Uri.parse(parent), Uri.parse(pending))) {
                            Uri pendingUri = Uri.parse(pending);
                                // Mode "wt" opens the document for writing and truncates it, so a
                                // shorter map does not leave bytes from the old file at its end.
                                out = ((MainActivity) this.payload).getContentResolver().openOutputStream(pendingUri, "wt");
                                MapState.instance.exporter.writeMap(MapState.instance.tilesets, out);
                                ((MainActivity) this.payload).syncPendingFiles();
                                if (((MainActivity) this.payload).showSaveNotices) {
                                    // At most three save notices are shown: counts 0, 1 and 2 each
                                    // show one and increment, and when the count has reached 3 the
                                    // next save turns notices off.
                                    if (((MainActivity) this.payload).saveNoticeCount > 2) {
                                        ((MainActivity) this.payload).showSaveNotices = false;
                                    } else {
                                        ((MainActivity) this.payload).showStatus(MapState.instance.textBundle.get("project_is_saved") + DocumentUtils.displayName(pending), false, true);
                                        ((MainActivity) this.payload).saveNoticeCount++;
                                    }
                                }
                            } else {
                                StringBuilder sb = new StringBuilder();
                                sb.append("Project cannot save in location:\n");
                                sb.append(DocumentUtils.displayName(pending));
                                ((MainActivity) this.payload).showDialog("ERROR SAVING FILE.", sb.toString());
                        }
                    }
                } catch (InterruptedException | IOException e) {
                    e.printStackTrace();
                    ((MainActivity) this.payload).showStatus(MapState.instance.textBundle.get("file_not_saved"), false, true);
                } catch (Throwable t) {
                    // Any other Throwable closes the stream first and is then rethrown, so the
                    // normal close and flag reset after the try are skipped.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    throw t;
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                AppSettings.instance.saveBusy = false;
                AppSettings.instance.saveBusy = false;
                return;
            }
            case 5:
                mw importJob = (mw) this.payload;
                ContentResolver contentResolver = ((MainActivity) importJob.c).getContentResolver();
                // Scans only the direct children the utility lists under the chosen URI and
                // imports each whose name ends in ".tsx". For "grass.tsx" the suffix from the last
                // dot is ".tsx"; names with no dot, or ending like "a.tsx.bak", are skipped.
                for (Uri child : (ArrayList<Uri>) DocumentUtils.listChildFiles(contentResolver, (Uri) importJob.b)) {
                    String name = (String) DocumentUtils.getDisplayName(contentResolver, child);
                    if (name.lastIndexOf(46) >= 0 && name.substring(name.lastIndexOf(46)).equals(".tsx")) {
                        ParcelFileDescriptor parcelFileDescriptor = null;
                        FileInputStream fileInputStream = null;
                        try {
                            // A null descriptor leaves the stream null, so that child is skipped
                            // without error; an empty file is skipped by the available() check.
                            parcelFileDescriptor = contentResolver.openFileDescriptor(child, "r");
                            if (parcelFileDescriptor != null) {
                                fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                            }
                            if (fileInputStream != null && fileInputStream.available() > 0) {
                                TsxImporter.INSTANCE.importTileset(fileInputStream, child.toString(), true);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Throwable t) {
                            try {
                                if (fileInputStream != null) {
                                    fileInputStream.close();
                                }
                                if (parcelFileDescriptor != null) {
                                    parcelFileDescriptor.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            throw t;
                        }
                        // A failed stream close skips closing the descriptor
                        try {
                            if (fileInputStream != null) {
                                fileInputStream.close();
                            }
                            if (parcelFileDescriptor != null) {
                                parcelFileDescriptor.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Cleared only when every child has been processed without a rethrown error.
                AppSettings.instance.importBusy = false;
                return;
            case 6:
                ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.payload;
                // The delegate's class name is read from the input data; a non-String value is
                // treated the same as a missing one.
                Object className = constraintTrackingWorker.getInputData().a.get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
                if (className instanceof String) {
                    workerClassName = (String) className;
                }
                // Every exit below writes exactly one result to m: failure when there is no name,
                // no delegate or no WorkSpec; retry when constraints are unmet; otherwise the
                // started delegate's listener is expected to complete it.
                if (TextUtils.isEmpty(workerClassName)) {
                    WorkLogger.get().error(ConstraintTrackingWorker.o, "No worker to delegate to.");
                    constraintTrackingWorker.m.set(new FailureResult());
                    return;
                }
                // The factory builds the delegate with this worker's j. A null return, as when the
                // class cannot be made, leads to failure rather than an exception.
                constraintTrackingWorker.n = constraintTrackingWorker.getWorkerFactory().a(constraintTrackingWorker.getApplicationContext(), workerClassName, constraintTrackingWorker.j);
                if (constraintTrackingWorker.n == null) {
                    WorkLogger.get().info(ConstraintTrackingWorker.o, "No worker to delegate to.");
                    constraintTrackingWorker.m.set(new FailureResult());
                    return;
                }
                WorkSpecRecord workSpec = WorkRuntime.getInstance(constraintTrackingWorker.getApplicationContext()).database.workSpecDao().getWorkSpec(constraintTrackingWorker.getId().toString());
                if (workSpec == null) {
                    constraintTrackingWorker.m.set(new FailureResult());
                    return;
                }
                // The tracker is given only this worker's WorkSpec and is passed this worker as
                // its third argument, so areAllConstraintsMet checks this work id alone.
                ConstraintsTracker workConstraintsTracker = new ConstraintsTracker(constraintTrackingWorker.getApplicationContext(), constraintTrackingWorker.getTaskExecutor(), constraintTrackingWorker);
                workConstraintsTracker.replace(Collections.singletonList(workSpec));
                if (!workConstraintsTracker.areAllConstraintsMet(constraintTrackingWorker.getId().toString())) {
                    WorkLogger.get().info(ConstraintTrackingWorker.o, TextJoiner.join("Constraints not met for delegate ", workerClassName, ". Requesting retry."));
                    constraintTrackingWorker.m.set(new RetryResult());
                    return;
                }
                WorkLogger.get().info(ConstraintTrackingWorker.o, nB.b("Constraints met for delegate ", workerClassName));
                try {
                    WorkFuture future = constraintTrackingWorker.n.startWork();
                    // Completion handling runs on the background executor once the delegate's
                    // future finishes; run() returns right after registering it.
                    future.addListener(new mw(constraintTrackingWorker, future, 16, false), constraintTrackingWorker.getBackgroundExecutor());
                    return;
                } catch (Throwable t) {
                    Throwable[] throwables = {t};
                    WorkLogger.get().info(ConstraintTrackingWorker.o, TextJoiner.join("Delegated worker ", workerClassName, " threw exception in startWork."), throwables);
                    // If startWork throws, flag l is read under lock k: when l is set the result
                    // is retry, otherwise failure.
                    synchronized (constraintTrackingWorker.k) {
                        if (constraintTrackingWorker.l) {
                            WorkLogger.get().info(ConstraintTrackingWorker.o, "Constraints were unmet, Retrying.");
                            constraintTrackingWorker.m.set(new RetryResult());
                        } else {
                            constraintTrackingWorker.m.set(new FailureResult());
                        }
                    }
                    return;
                }
            case 7: {
                long timeStamp = System.currentTimeMillis();
                MapTouchHandler handler = (MapTouchHandler) this.payload;
                // Setting blocked starts a hold timer. The loop ends early, doing nothing, if
                // another thread clears blocked or sets skipNextTouch within 300 ms; for example,
                // a release after 120 ms adds or removes no tile.
                handler.blocked = true;
                while (handler.blocked && !handler.skipNextTouch) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Polls every 5 ms until 300 ms have passed; after that it runs the action
                    // once and then breaks.
                    if (System.currentTimeMillis() - timeStamp < 300) {
                        continue;
                    }
                    handler.painting = true;
                    handler.blocked = false;
                    if (AppSettings.instance.showTileset) {
                        TilesetPalette controller = handler.palette;
                        // Tiles are toggled only when the tileset view is shown and the palette is
                        // not active. A tile already in the selected tileset's overlay array is
                        // removed, and a new one is added.
                        if (!controller.active) {
                            StaticTiledMapTile tile = handler.getTileAt(controller.scratchVector);
                            if (tile != null) {
                                TilesetPalette current = handler.palette;
                                Array array = (Array) current.overlayTiles.get(current.selectedTileset);
                                if (array != null) {
                                    // addingTiles records the direction of this toggle: true for
                                    // an add, false for a removal.
                                    if (!array.contains(tile, true)) {
                                        handler.addingTiles = true;
                                        handler.addTile(array, tile);
                                    } else {
                                        handler.addingTiles = false;
                                        handler.palette.removeTile(array, tile);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                return;
            }
            case 8:
                // Each ad branch below checks for null first and logs a RemoteException instead of
                // rethrowing it, so a lost remote callback cannot crash the thread.
                AdEventCallback delegateCallback = ((AdListenerHolder) this.payload).delegate.callback;
                if (delegateCallback != null) {
                    try {
                        delegateCallback.onAdFailedToLoad(1);
                        return;
                    } catch (RemoteException e) {
                        Bc.h("Could not notify onAdFailedToLoad event.", e);
                        return;
                    }
                } else {
                    return;
                }
            case 9:
                AdEventCallback adCallback = ((AdCallbackHolder) this.payload).callback;
                if (adCallback != null) {
                    try {
                        adCallback.onAdFailedToLoad(1);
                        return;
                    } catch (RemoteException e) {
                        Bc.h("Could not notify onAdFailedToLoad event.", e);
                        return;
                    }
                } else {
                    return;
                }
            case 10:
                AdCompletionHolder adCompletionHolder = (AdCompletionHolder) this.payload;
                if (adCompletionHolder.callback != null) {
                    try {
                        // Reports completion with an empty list.
                        adCompletionHolder.callback.F1(Collections.emptyList());
                        return;
                    } catch (RemoteException e) {
                        Bc.h("Could not notify onComplete event.", e);
                        return;
                    }
                } else {
                    return;
                }
            case 11:
                Db db = (Db) this.payload;
                if (db != null) {
                    try {
                        db.B(1);
                        return;
                    } catch (RemoteException e) {
                        Bc.i("#007 Could not call remote method.", e);
                        return;
                    }
                } else {
                    return;
                }
            case 12:
                ((ResourceCloser) this.payload).close();
                return;
            case 13: {
                String mapPath;
                // In help mode a tutorial video opens instead and nothing is exported.
                if (!AppSettings.instance.helpMode) {
                    ((MainActivity) MapState.instance.host.activity).showStatus(MapState.instance.textBundle.get("export_png"), false, true);
                    // Appends an encoded slash and the file name to the "plp" preference. If the
                    // result is not a full URI, it is resolved against the "prd" preference.
                    mapPath = ((MainActivity) MapState.instance.host.activity).getPref("plp") + "%2FMap.png";
                    if (!DocumentUtils.isFullUri(mapPath)) {
                        mapPath = DocumentUtils.resolveUri(((MainActivity) MapState.instance.host.activity).getPref("prd"), mapPath).toString();
                    }
                    // The export dialog is closed before the export starts, and the export itself
                    // runs under the save lock.
                    ExportDialogHolder.closeDialog(((ExportMenuListener) this.payload).owner);
                } else {
                    ((MainActivity) MapState.instance.host.activity).openTutorialVideo(22);
                    return;
                }
                synchronized (SyncLock.lock) {
                    // A status message appears only when exportToPng returns true; a false result
                    // is silent.
                    if (TileMapExporter.instance.exportToPng(MapState.instance.layerGroup, mapPath)) {
                        ((MainActivity) MapState.instance.host.activity).showStatus(MapState.instance.textBundle.get("exported") + ":\n" + mapPath, false, true);
                    }
                }
                return;
            }
            case 14: {
                ObjectTileLayer layer = MapState.instance.layerGroup.getLayer(MapState.instance.layerGroup.currentIndex);
                // Only a layer whose layerType is 2 is scanned; any other layer gets an
                // explanatory dialog.
                if (layer.layerType == 2) {
                    synchronized (((ExportMenuListener) this.payload).owner) {
                        MapObjects objects = layer.objects;
                        int size = objects.getCount();
                        Array<PolygonObject> polygons = new Array<>(0);
                        boolean exportCapable = false;
                        // Collects every PolygonObject on the layer and skips other object kinds.
                        // exportCapable becomes true exactly when at least one polygon was added,
                        // so the size check below always passes in that branch.
                        for (int currentObject = 0; currentObject < size; currentObject++) {
                            MapObject mapObject = objects.get(currentObject);
                            if (mapObject instanceof PolygonObject) {
                                polygons.add((PolygonObject) mapObject);
                                exportCapable = true;
                            }
                        }
                        if (!exportCapable) {
                            ((MainActivity) MapState.instance.host.activity).showStatus(MapState.instance.textBundle.get("layer_not_contain_polygons"), true, true);
                        } else if (polygons.size > 0) {
                            // The target is built the same way as for PNG export: "plp", resolved
                            // against "prd" when it is not a full URI.
                            String projectPath = ((MainActivity) MapState.instance.host.activity).getPref("plp");
                            if (!DocumentUtils.isFullUri(projectPath)) {
                                projectPath = DocumentUtils.resolveUri(((MainActivity) MapState.instance.host.activity).getPref("prd"), projectPath).toString();
                            }
                            CollisionExporter.INSTANCE.exportCollision(projectPath, polygons);
                        }
                    }
                    return;
                }
                ((MainActivity) MapState.instance.host.activity).showDialog(MapState.instance.textBundle.get("layer_is_not_object_layer"), MapState.instance.textBundle.get("layer_contains_polygons"));
                return;
            }
            case 15:
                long sourcePickTime = System.currentTimeMillis();
                MapTouchHandler sourceHandler = MapState.instance.palette.controller;
                // Blocking the shared touch handler and resetting currentIndex to -1 means only a
                // tile picked after this point is accepted, not one left from an earlier pick.
                sourceHandler.blocked = true;
                sourceHandler.currentIndex = -1;
                // Polls every 5 ms for up to 60000 ms. A pick counts only when the touch was
                // released without panning and chose an index of 0 or more; on success or timeout
                // the handler is unblocked and the dialog shown again.
                while (System.currentTimeMillis() - sourcePickTime < 60000) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int newId = sourceHandler.currentIndex;
                    if (!sourceHandler.panned && sourceHandler.released && newId >= 0) {
                        ((DialogActionListener) this.payload).owner.sourceTileId = MapState.instance.palette.getGlobalTileId(newId);
                        ((DialogActionListener) this.payload).owner.sourceIdLabel.setText(((DialogActionListener) this.payload).owner.sourceTileId);
                        sourceHandler.blocked = false;
                        AppSettings.instance.tilesetLoading = false;
                        ((DialogActionListener) this.payload).owner.dialog.setVisible(true);
                        return;
                    }
                }
                // After a timeout sourceTileId stays unchanged, but the dialog is still restored.
                sourceHandler.blocked = false;
                AppSettings.instance.tilesetLoading = false;
                ((DialogActionListener) this.payload).owner.dialog.setVisible(true);
                return;
            case 16:
                long pickTime = System.currentTimeMillis();
                MapTouchHandler targetHandler = MapState.instance.palette.controller;
                // Same pick loop as the source case, but it stores the result in targetTileId and
                // targetIdLabel.
                targetHandler.blocked = true;
                targetHandler.currentIndex = -1;
                while (System.currentTimeMillis() - pickTime < 60000) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int newId = targetHandler.currentIndex;
                    if (!targetHandler.panned && targetHandler.released && newId >= 0) {
                        ((DialogActionListener) this.payload).owner.targetTileId = MapState.instance.palette.getGlobalTileId(newId);
                        ((DialogActionListener) this.payload).owner.targetIdLabel.setText(((DialogActionListener) this.payload).owner.targetTileId);
                        targetHandler.blocked = false;
                        AppSettings.instance.tilesetLoading = false;
                        ((DialogActionListener) this.payload).owner.dialog.setVisible(true);
                        return;
                    }
                }
                targetHandler.blocked = false;
                AppSettings.instance.tilesetLoading = false;
                ((DialogActionListener) this.payload).owner.dialog.setVisible(true);
                return;
            case 17: {
                Object pendingValue;
                // Reads field d and sets it to the static h while holding lock a, then calls
                // a(...) with the value read outside the lock, so that lock is not held during the
                // call.
                synchronized (((androidx.lifecycle.i_2) this.payload).a) {
                    pendingValue = ((androidx.lifecycle.i_2) this.payload).d;
                    ((androidx.lifecycle.i_2) this.payload).d = androidx.lifecycle.i_2.h;
                }
                ((androidx.lifecycle.i_2) this.payload).a(pendingValue);
                return;
            }
            case 18:
                Thread.currentThread();
                ActionRunner actionRunner = (ActionRunner) this.payload;
                actionRunner.runAction();
                return;
            case 19:
                ((ResourceReleaser) this.payload).release();
                return;
            case 20:
                try {
                    // The short pause comes before the list's selection is read. A null or empty
                    // selection starts no document.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String item = (String) ((List) ((MapGenListener) this.payload).target).getSelected();
                if (!(item == null || item.equals(""))) {
                    ((MainActivity) MapState.instance.host.activity).startCreateDocument("tsx/plain", "file.tsx", 3, item);
                    return;
                }
                return;
            case 21: {
                long startTime = System.currentTimeMillis();
                // The do-while checks for a picked image at least once, then stops when pickState
                // equals 3 or when MapDialogs.timeoutMillis has passed.
                do {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MapState state = MapState.instance;
                    if (((MainActivity) state.host.activity).hasPickedImage()) {
                        String fileName = ((MainActivity) state.host.activity).fileName;
                        // With no file name the texture is not rebuilt, but the pick is still
                        // marked pending and the loop ends.
                        if (fileName != null) {
                            // the new tileset texture is made on the GL thread; this thread only waits for the pick
                            Gdx.app.postRunnable(() -> {
                            MenuActionClickListener listener = (MenuActionClickListener) this.payload;
                            ((Label) listener.data).setText(fileName);
                            TilesetPalette tilesetPalette = state.palette;
                            String tilesetName = ((TextField) listener.primary).getText();
                            TextField fieldX = (TextField) listener.secondary;
                            TextField fieldY = (TextField) listener.editor;
                            // The old tile size is read before removeTileset and reused for the
                            // replacement image, so swapping the image keeps the tile grid.
                            int tileWidth = state.tilesets.getTileWidth(tilesetName);
                            int tileHeight = state.tilesets.getTileHeight(tilesetName);
                            tilesetPalette.removeTileset(tilesetName);
                            MainActivity host = (MainActivity) state.host.activity;
                            byte[] imageBytes = host.imageBytes;
                            state.tilesets.imageSources.put(tilesetName, fileName);
                            state.tilesets.addTileset(imageBytes, tilesetName, fileName, tileWidth, tileHeight);
                            int width = state.tilesets.getTextureWidth(tilesetName);
                            int height = state.tilesets.getTextureHeight(tilesetName);
                            // Integer division drops partial tiles. rows actually holds the total
                            // tile count: a 256 × 128 texture with 32 × 32 tiles gives columns 8
                            // and rows (128 / 32) × 8 = 32.
                            int columns = width / tileWidth;
                            int rows = (height / tileHeight) * columns;
                            fieldX.setText(Integer.toString(columns));
                            fieldY.setText(Integer.toString(rows));
                            state.tilesets.columns.put(tilesetName, columns);
                            state.tilesets.tileCounts.put(tilesetName, rows);
                            state.palette.reload();
                            });
                        }
                        ((MainActivity) state.host.activity).markPickPending();
                        return;
                    }
                } while (((MainActivity) MapState.instance.host.activity).pickState != 3 && System.currentTimeMillis() - startTime < MapDialogs.timeoutMillis);
                return;
            }
            case 22:
                ((ConnectionSession) this.payload).start();
                return;
            case 23:
                // The session is read from the support object's session field. The disconnect
                // reason is the client's class name followed by " disconnecting because it was
                // signed out.".
                ConnectionSession connectionSession = (ConnectionSession) ((TaskSupport) this.payload).session;
                String cause = "signed out.";
                ApiClient client = connectionSession.client;
                client.disconnect(client.getClass().getName().concat(" disconnecting because it was ".concat(cause)));
                return;
            case 24:
                ((ClientSession) this.payload).listener.onResult(new ConnectionStatus(4));
                return;
            case 25:
                throw null;
            default: {
                InvalidationTracker tracker = (InvalidationTracker) this.payload;
                // The read lock on the close lock is held through the refresh; the unlock in
                // finally also runs on the early return and after logged errors.
                Lock closeLock = tracker.database.closeLock.readLock();
                Set set = null;
                try {
                    closeLock.lock();
                    // Skips the pass if the tracker is not initialized, if no refresh is pending,
                    // or if a transaction is open on the writable database. compareAndSet clears
                    // the pending flag, so several queued runs do only one refresh.
                    if (!tracker.ensureInitialized() || !tracker.pendingRefresh.compareAndSet(true, false)
                            || ((SQLiteDatabase) tracker.database.openHelper.getWritableDatabase().delegate).inTransaction()) {
                        return;
                    }
                    // With write-ahead logging, reading and clearing the flags run inside one
                    // transaction, so both take effect together or not at all.
                    if (tracker.database.writeAheadLogging) {
                        SqlDatabase writableDb = tracker.database.openHelper.getWritableDatabase();
                        writableDb.beginTransaction();
                        try {
                            set = getInvalidatedTableIds();
                            writableDb.setTransactionSuccessful();
                        } finally {
                            writableDb.endTransaction();
                        }
                    } else {
                        set = getInvalidatedTableIds();
                    }
                } catch (IllegalStateException | SQLiteException e) {
                    // A closed database or a SQLite error is logged and leaves set null, so no
                    // observer is notified.
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
                } finally {
                    closeLock.unlock();
                }
                // Observers are notified only for a non-empty set, while holding the observer
                // map's lock, and each receives the same set of table ids.
                if (set != null && !set.isEmpty()) {
                    synchronized (tracker.observerMap) {
                        ObserverIterator it = (ObserverIterator) tracker.observerMap.iterator();
                        while (it.hasNext()) {
                            ((ObserverWrapper) ((Map.Entry) it.next()).getValue()).notifyByTableInvalidStatus(set);
                        }
                    }
                }
                return;
            }
        }
    }
}
