/*
 * Hosts the libGDX map editor in a full-screen Android activity and connects it to the Storage
 * Access Framework for opening, saving and exporting documents. Editor code calls
 * startCreateDocument, openDocumentPicker or openImagePicker, which store pending state in fields
 * and launch a system picker. onActivityResult then dispatches on the request code: it decodes
 * picked images into imageBytes and bitmapCache and flags pickState, or hands the result to a
 * background thread or the libGDX render thread. saveDocument writes the chosen document according
 * to pendingSaveMode while holding SyncLock.lock. Project locations are shared through the "ptme"
 * preferences under the short keys "prd", "plp", "pf", "lp" and "ard". onCreate also checks
 * play-services availability, initializes the mobile ads settings manager and loads an
 * interstitial.
 */
package com.cysato.app.android;

import app.task.ExportDialogHolder;

import app.editor.EditorApplication;
import app.editor.MapState;
import app.editor.ResolverProvider;
import app.editor.TilesetCache;

import ui.MainHandler;
import ui.InterstitialCallback;
import ui.ReadyListener;
import ui.StatusRunnable;

import request.AdRequest;

import app.export.LevelExporter;
import app.export.TilesetWriter;

import loader.FileOpenRunnable;

import modes.SaveModes;

import adsclient.ClientSingletons;
import adsclient.InitCallback;
import adsclient.InitRunnable;
import adsclient.SettingManager;
import adsclient.SettingService;

import playservices.ServicesAvailability;
import playservices.ServicesUtil;
import playservices.ServicesVersion;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import interstitial.Interstitial;

import app.bytes.AppSettings;
import app.bytes.DocumentUtils;
import app.bytes.SyncLock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.utils.ArrayMap;
import com.google.android.gms.internal.ads.Bc;
import com.google.android.gms.internal.ads.G6;
import com.google.android.gms.internal.ads.h6;
import com.google.android.gms.internal.ads.l6;
import com.google.android.gms.internal.ads.mw;
import com.google.android.gms.internal.ads.nB;
import com.google.android.gms.internal.ads.p9;
import com.google.android.gms.internal.ads.wc;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also serves as the ResolverProvider that other editor code reaches through
 * MapState.instance.host.activity and casts back to MainActivity.
 */
public class MainActivity extends AndroidApplication implements ResolverProvider {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; codes 1 and 4 take
     * the same image-pick path, so each constant must stay distinct.
     */
    private static final int REQUEST_IMAGE_PICK = 1;
    private static final int REQUEST_PROJECT_SAVE = 2;
    private static final int REQUEST_PROJECT_OPEN = 3;
    private static final int REQUEST_RESOURCE_PICK = 4;
    private static final int REQUEST_TILESET_FOLDER = 5;
    private static final int REQUEST_OPEN_DOCUMENT_TREE = 6;

    public Interstitial interstitialAd;
    /**
     * Display name of the last picked image, used as the bitmapCache key; null when the provider
     * reports no name or after clearPickedImage.
     */
    public String fileName;
    /**
     * URI string of the last picked image; clearPickedImage does not reset it.
     */
    public String pickedUri;
    /**
     * Tileset name handed over by startCreateDocument for the third save mode; saveDocument clears
     * it in its finally block after every attempt.
     */
    public String pendingContent;
    /**
     * Set by showDialog just before it posts message 4 to handler, so both strings must be
     * assigned before that message is sent.
     */
    public String dialogTitle;
    public String dialogMessage;
    /**
     * PNG bytes of the last picked image; an empty array when decoding failed, and null after
     * clearPickedImage.
     */
    public byte[] imageBytes;
    public boolean showSaveNotices;
    // 1 = image picked, 2 = activity result received, 3 = picking cancelled
    public volatile int pickState;
    public int saveNoticeCount;
    /**
     * Zero means no save is pending; a nonzero value is mapped through SaveModes.ordinal in
     * saveDocument and reset to zero once it has been handled or has failed.
     */
    public int pendingSaveMode;
    public final MainActivity activity;
    /**
     * Maps picked image display names to decoded bitmaps; a value can be null when decoding
     * failed, and picking the same name again replaces the entry.
     */
    public final ArrayMap bitmapCache;
    /**
     * Serializes the put-and-flush pairs in putPref, which worker threads and the UI thread both
     * call.
     */
    public final Object prefsLock;
    /**
     * Bound to the main looper, so the messages it receives are handled on the UI thread whichever
     * thread sends them.
     */
    public final MainHandler handler;

    /**
     * Looper.getMainLooper is static, so the handler can be built here, before onCreate runs.
     */
    public MainActivity() {
        this.activity = this;
        this.bitmapCache = new ArrayMap<>();
        this.prefsLock = new Object();
        this.handler = new MainHandler(this, Looper.getMainLooper(), 0);
    }

    /**
     * Writes the document chosen in the create-document picker. First it rejects targets outside
     * the "prd" project directory and deletes the empty document the picker already made. Next it
     * undoes a provider-added duplicate suffix by backing up and replacing the original file. It
     * then opens the target with truncation and writes the map, an export or a tileset according
     * to pendingSaveMode. A status message reports the outcome in every branch.
     */
    public static void saveDocument(MainActivity activity, Intent intent) {
        ParcelFileDescriptor descriptor = null;
        FileOutputStream stream = null;
        try {
            Uri data = intent.getData();
            String projectDir = activity.getPref("prd");
            // The picker has already created the document, so a rejected target is deleted and the
            // pending mode cleared rather than left as an empty file.
            if (!DocumentUtils.isWithin(Uri.parse(projectDir), data)) {
                ResolverProvider provider = MapState.instance.host.activity;
                String message = "TMEditor can only save project files in its own project directory.\n"
                        + DocumentUtils.displayName(projectDir);
                ((MainActivity) provider).showDialog("Error saving file.", message);
                activity.pendingSaveMode = 0;
                DocumentUtils.deleteDocument(activity.getContentResolver(), data);
                return;
            }
            // Kept because data may be replaced by a freshly created document below, and the
            // suffixed duplicate must still be deleted afterwards.
            String originalUri = data.toString();
            ContentResolver contentResolver = activity.getContentResolver();
            String name = DocumentUtils.getDisplayName(contentResolver, data);
            // Finds the last '.', yielding -1 when the name is null; the check below needs a dot
            // that is not the first character.
            int lastIndexOf = name == null ? -1 : name.lastIndexOf(46);
            if (lastIndexOf > 0) {
                String extension = name.substring(lastIndexOf);
                // The provider appended a suffix to an existing name: back up and replace the original file instead
                if (extension.lastIndexOf(32) > 0) {
                    // Keeps the dot and the next three characters, e.g. "map.tmx (1)": dot at 3,
                    // extension ".tmx (1)", space at 4, so the name becomes "map.tmx".
                    String plainExtension = extension.substring(0, 4);
                    name = name.substring(0, lastIndexOf) + plainExtension;
                    // Document IDs encode '/' as "%2F", so cutting at the last occurrence gives
                    // the parent folder's URI, e.g. "…%2Fmaps%2Fmap.tmx" becomes "…%2Fmaps".
                    String resolved = DocumentUtils.resolveUri(projectDir, data.toString()).toString();
                    int separator = resolved.lastIndexOf("%2F");
                    if (separator > 0) {
                        String parentUri = resolved.substring(0, separator);
                        Uri existing = DocumentUtils.findDocument(contentResolver, Uri.parse(parentUri), name);
                        // The original is backed up before it is deleted, then a document with the
                        // clean name is created and the suffixed duplicate is removed; when no
                        // original is found, the suffixed document is written as it is.
                        if (existing != null) {
                            backupDocument(contentResolver, existing);
                            DocumentUtils.deleteDocument(contentResolver, existing);
                            data = DocumentsContract.createDocument(contentResolver,
                                    Uri.parse(parentUri), "vnd.android.document/file", name);
                            DocumentUtils.deleteDocument(contentResolver, Uri.parse(originalUri));
                        }
                    }
                }
            }
            // Mode "wt" truncates, so a shorter save leaves no trailing bytes from an earlier,
            // longer file.
            descriptor = activity.getContentResolver().openFileDescriptor(data, "wt");
            stream = new FileOutputStream(descriptor.getFileDescriptor());

            // With no pending mode nothing is written, the document stays empty and only a
            // not-saved status is shown.
            int saveMode = activity.pendingSaveMode;
            if (saveMode != 0) {
                int ordinal = SaveModes.ordinal(saveMode);
                if (ordinal == 0) {
                    // Each write holds SyncLock.lock so that other code using the same lock cannot
                    // run while the data is being serialized.
                    synchronized (SyncLock.lock) {
                        LevelExporter.instance.export(stream);
                    }
                    activity.showStatus(MapState.instance.textBundle.get("exported"), false, true);
                } else if (ordinal == 1) {
                    if (AppSettings.instance.mapLoaded) {
                        if (name != null) {
                            // The saved document becomes the last project file ("pf" URI, "lp"
                            // name), but only when its display name is known.
                            activity.putPref("pf", data.toString());
                            activity.putPref("lp", name);
                        }
                        MapState state;
                        synchronized (SyncLock.lock) {
                            state = MapState.instance;
                            state.exporter.writeMap(state.tilesets, stream);
                            // External tilesets flagged as changed are written inside the same
                            // lock, right after the map that refers to them.
                            activity.syncPendingFiles();
                        }
                        activity.showStatus(state.textBundle.get("project_is_saved"), false, true);
                    } else {
                        MapState state = MapState.instance;
                        ResolverProvider provider = state.host.activity;
                        String message = state.textBundle.get("you_need_create_map");
                        ((MainActivity) provider).showStatus(message, false, true);
                    }
                } else if (ordinal == 2) {
                    // A null pendingContent writes nothing, yet the exported status is still
                    // shown.
                    if (activity.pendingContent != null) {
                        synchronized (SyncLock.lock) {
                            TilesetWriter.instance.writeTileset(stream, activity.pendingContent);
                        }
                    }
                    activity.showStatus(MapState.instance.textBundle.get("exported"), false, true);
                }
                // Reset for every nonzero mode, including ordinals that match no branch.
                activity.pendingSaveMode = 0;
            } else {
                activity.showStatus(MapState.instance.textBundle.get("file_not_saved"), false, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            activity.pendingSaveMode = 0;
            activity.showStatus(MapState.instance.textBundle.get("file_not_saved"), false, true);
        } finally {
            // Runs after success and failure alike; the stream is closed before the descriptor it
            // wraps.
            activity.pendingContent = null;
            try {
                if (stream != null) {
                    stream.close();
                }
                if (descriptor != null) {
                    descriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Copies the document to a sibling whose name ends with "~"
    public static void backupDocument(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        String backupName = nB.b(DocumentUtils.getDisplayName(resolver, uri), "~");
        String parentUri = DocumentUtils.getParentUri(uri.toString());
        Uri backupUri;
        // An existing backup is reused and overwritten through mode "wt"; when neither lookup nor
        // creation yields a URI, no copy is made.
        if (!DocumentUtils.hasChildNamed(parentUri, backupName)) {
            backupUri = DocumentsContract.createDocument(resolver, Uri.parse(parentUri),
                    "vnd.android.document/file", backupName);
        } else {
            backupUri = DocumentUtils.findDocument(resolver, Uri.parse(parentUri), backupName);
        }
        if (backupUri != null) {
            try (InputStream input = resolver.openInputStream(uri);
                 OutputStream output = resolver.openOutputStream(backupUri, "wt")) {
                if (input != null && output != null) {
                    // Copies in 1024-byte chunks until read returns -1; when either stream is
                    // null, nothing is copied.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Continues only when at least two results came back and the first two are both granted;
        // then the public Downloads path is stored as "ard" before the project is loaded, and
        // otherwise the user sees why the permission is needed.
        if (requestCode == 201) {
            int length = grantResults.length;
            MapState state = MapState.instance;
            if (length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                putPref("ard", Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getPath());
                state.host.loadProject();
            } else {
                showDialog(state.textBundle.get("title_why_need_permission"),
                        state.textBundle.get("message_why_need_permission"));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, which is why it comes before
        // setContentView below.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        configuration.useWakelock = true;
        EditorApplication application = new EditorApplication(this);
        // initializeForView creates the libGDX render view that runs EditorApplication; wakelock
        // use keeps the screen on while it runs.
        View view = this.initializeForView(application, configuration);
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(view);
        this.setContentView(layout);
        this.showSaveNotices = true;
        this.saveNoticeCount = 0;
        ServicesAvailability availability = ServicesAvailability.instance;
        // A status of 0 means the services are available, and only then are ads initialized
        // further down.
        int status = availability.check(this, ServicesVersion.code);
        if (status != 0) {
            AtomicBoolean notificationCanceled = ServicesUtil.notificationCanceled;
            // Only errors the user can resolve get a dialog
            if (status == 1 || status == 2 || status == 3 || status == 9) {
                Dialog dialog = availability.createErrorDialog(this, status, 2404, null);
                if (dialog != null) {
                    // The error dialog cannot be dismissed by tapping outside it or pressing back.
                    dialog.setCancelable(false);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        }

        if (status == 0) {
            ReadyListener listener = new ReadyListener();
            SettingManager manager = SettingManager.getInstance();
            // The labeled block lets both early breaks skip connecting: if initialization is
            // already in progress the listener is queued, and if it has finished the status is
            // reported at once.
            initialization: {
                synchronized (manager.lock) {
                    if (manager.initializing) {
                        ((ArrayList) manager.listeners).add(listener);
                        break initialization;
                    }
                    if (manager.initialized) {
                        manager.reportStatus();
                        break initialization;
                    }
                    // Setting initializing while still holding manager.lock makes later callers
                    // queue their listener instead of starting a second initialization.
                    manager.initializing = true;
                    ((ArrayList) manager.listeners).add(listener);
                }
                synchronized (manager.settingLock) {
                    try {
                        manager.connect(this);
                        ((SettingService) manager.service).registerCallback(new InitCallback(0, manager));
                        ((SettingService) manager.service).setAdapterCreator(new p9());
                        manager.requestConfiguration.getClass();
                        manager.requestConfiguration.getClass();
                    } catch (RemoteException e) {
                        Bc.h("MobileAdsSettingManager initialization failed", e);
                    }

                    // Initialization runs through one of two executors when the matching flag
                    // checks pass, and otherwise directly on this thread.
                    l6.a(this);
                    h6 flag = l6.p9;
                    if ((Boolean) G6.a.p() && (Boolean) ClientSingletons.instance.flags.get(flag)) {
                        Bc.b("Initializing on bg thread");
                        wc.a.execute(new InitRunnable(manager, this, 0));
                    } else if ((Boolean) G6.b.p() && (Boolean) ClientSingletons.instance.flags.get(flag)) {
                        wc.b.execute(new InitRunnable(manager, this, 1));
                    } else {
                        Bc.b("Initializing on calling thread");
                        manager.initialize(this);
                    }
                }
            }
            // The callback receives this activity, so the load result is delivered to it.
            Interstitial.load(activity, "ca-app-pub-0000000000000000/0000000000",
                    new AdRequest(new ExportDialogHolder(5)), new InterstitialCallback(this));
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result first sets pickState to 2, so code polling the image pick sees that a
        // result arrived even when no image is stored.
        this.markPickPending();
        Bitmap bitmap = null;
        if ((requestCode == REQUEST_IMAGE_PICK || requestCode == REQUEST_RESOURCE_PICK)
                && resultCode == RESULT_OK && intent != null) {
            Uri data = intent.getData();
            this.pickedUri = data.toString();
            ParcelFileDescriptor descriptor = null;

            try {
                // decodeFileDescriptor returns null for data it cannot decode, and that null
                // bitmap leads to the empty byte array below.
                descriptor = super.getContentResolver().openFileDescriptor(data, "r");
                FileDescriptor fileDescriptor = descriptor != null ? descriptor.getFileDescriptor() : null;
                Bitmap decoded = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                descriptor.close();
                bitmap = decoded;
            } catch (Exception e) {
                // the picked image could not be read; an empty image is stored
            } finally {
                if (descriptor != null) {
                    try {
                        descriptor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (bitmap != null) {
                // PNG is lossless, so the quality value of 100 does not change the output; with no
                // bitmap the stream stays empty.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }

            this.imageBytes = stream.toByteArray();

            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String name = DocumentUtils.getDisplayName(super.getContentResolver(), data);
            this.fileName = name;
            // Without a display name the bitmap is not cached and pickState stays 2, so
            // hasPickedImage reports false even though imageBytes was set.
            if (name != null) {
                this.bitmapCache.put(name, bitmap);
                synchronized (this) {
                    this.pickState = 1;
                }
            }
        } else if ((requestCode == REQUEST_IMAGE_PICK || requestCode == REQUEST_RESOURCE_PICK) && resultCode == RESULT_CANCELED) {
            synchronized (this) {
                this.pickState = 3;
            }
        } else if (requestCode == REQUEST_PROJECT_SAVE) {
            // A cancelled save leaves pendingSaveMode and pendingContent as they were, because
            // only the success path starts the save thread.
            if (resultCode == RESULT_OK && intent != null) {
                AppSettings.instance.awaitingSave = false;
                (new Thread(new mw(this, intent, 13, false))).start();
            }
        } else if (REQUEST_PROJECT_OPEN == requestCode) {
            // Every path that does not open a file clears openingProject, which openDocumentPicker
            // set before launching the picker.
            if (resultCode == RESULT_OK && intent != null) {
                Uri data = intent.getData();
                if (data != null) {
                    String projectDir = this.getPref("prd");
                    String uriString = data.toString();
                    if (!DocumentUtils.isWithin(Uri.parse(projectDir), Uri.parse(uriString))) {
                        ResolverProvider provider = MapState.instance.host.activity;
                        String message = "The project must be in the TMEditor project directory:\n"
                                + DocumentUtils.displayName(projectDir);
                        ((MainActivity) provider).showDialog("TMEditor cannot load the project.", message);
                        AppSettings.instance.openingProject = false;
                        return;
                    }

                    // A document URI whose first path segment is not "tree" is resolved against
                    // the project directory before its name is read.
                    if (!data.getPathSegments().get(0).equals("tree")) {
                        data = DocumentUtils.resolveUri(projectDir, data.toString());
                    }

                    String name = DocumentUtils.getDisplayName(super.getContentResolver(), data);
                    if (name != null) {
                        // Example: "level.tmx (2)" has its dot at 5, giving ".tmx (2)"; the space
                        // at 4 is past 3, so the extension becomes ".tmx"; with no space indexOf
                        // returns -1 and the extension is kept.
                        int dotIndex = name.lastIndexOf(46);
                        String extension;
                        if (dotIndex >= 0) {
                            extension = name.substring(dotIndex);
                        } else {
                            extension = null;
                        }

                        if (extension != null) {
                            // strip a suffix such as " (1)" added by the document provider
                            int spaceIndex = extension.indexOf(32);
                            if (spaceIndex > 3) {
                                extension = extension.substring(0, spaceIndex);
                            }

                            if (!extension.equals(".tmx") && !extension.equals(".tsx")) {
                                AppSettings.instance.openingProject = false;
                            } else {
                                // Only a map file updates the stored file, parent and name; null
                                // is passed as the directory, so "prd" keeps its value.
                                if (extension.equals(".tmx")) {
                                    String fileUri = data.toString();
                                    String parentUri = DocumentUtils.getParentUri(fileUri);
                                    ((MainActivity) MapState.instance.host.activity).savePaths(null, fileUri, parentUri, name);
                                }

                                // The load is posted to the libGDX render thread, so it runs
                                // between frames rather than on the UI thread.
                                Gdx.app.postRunnable(new FileOpenRunnable(this, data, extension, 6));
                            }
                        } else {
                            AppSettings.instance.openingProject = false;
                        }
                    }
                } else {
                    AppSettings.instance.openingProject = false;
                }
            } else if (resultCode == RESULT_CANCELED) {
                AppSettings.instance.openingProject = false;
            }
        } else if (REQUEST_TILESET_FOLDER == requestCode) {
            // A cancel clears setProperty, but a success that carries no data URI changes nothing.
            if (resultCode == RESULT_OK && intent != null) {
                Uri data = intent.getData();
                if (data != null) {
                    MapState state = MapState.instance;
                    ResolverProvider provider = state.host.activity;
                    String message = state.textBundle.get("loading_file");
                    ((MainActivity) provider).showStatus(message, false, true);
                    (new Thread(new mw(this, data, 14, false))).start();
                }
            } else {
                AppSettings.instance.setProperty = false;
            }
        } else if (REQUEST_OPEN_DOCUMENT_TREE == requestCode) {
            if (resultCode == RESULT_OK && intent != null) {
                Uri treeUri = intent.getData();
                // The tree URI is turned into the document URI of its root before being stored as
                // "ard".
                this.putPref("ard", DocumentsContract.buildDocumentUriUsingTree(treeUri,
                        DocumentsContract.getTreeDocumentId(treeUri)).toString());
                // Only the read and write grant bits are kept, because
                // takePersistableUriPermission accepts only those flags.
                int flags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (treeUri != null) {
                    super.getContentResolver().takePersistableUriPermission(treeUri, flags);
                }

                MapState.instance.host.loadProject();
            } else {
                MapState state = MapState.instance;
                this.showDialog(state.textBundle.get("title_why_need_directory"),
                        state.textBundle.get("message_why_working_directory"));
            }
        }

    }

    /**
     * The mode and content are stored before the picker starts, so saveDocument can find them when
     * REQUEST_PROJECT_SAVE returns; the title is offered as the suggested file name.
     */
    public final void startCreateDocument(String mimeType, String title, int saveMode, String content) {
        this.pendingSaveMode = saveMode;
        this.pendingContent = content;
        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType(mimeType);
        intent.putExtra("android.intent.extra.TITLE", title);
        this.startActivityForResult(intent, REQUEST_PROJECT_SAVE);
    }

    public final void createTilesetFile(TilesetCache cache, String name) throws IOException {
        String plp = ((MainActivity) MapState.instance.host.activity).getPref("plp");
        Uri tilesetsDir;
        // "plp" holds either a full URI or a path relative to the project directory "prd".
        if (!DocumentUtils.isFullUri(plp)) {
            tilesetsDir = DocumentUtils.resolveUri(this.getPref("prd"), plp);
        } else {
            tilesetsDir = Uri.parse(plp);
        }

        if (tilesetsDir != null) {
            ContentResolver contentResolver = super.getContentResolver();

            try {
                // If createDocument returns null, nothing is written and the tileset stays flagged
                // as pending.
                Uri uri = DocumentsContract.createDocument(contentResolver, tilesetsDir, "vnd.android.document/file", name + ".tsx");
                if (uri != null) {
                    this.writeContent(uri, name);
                    cache.setPendingTsx(name, false);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Rethrown after logging so that callers such as saveDocument can report the save
                // as failed.
                throw e;
            }
        }

    }

    /**
     * Writes every external tileset flagged as pending, in one of three ways: creating a new file
     * when no URI is known, recreating a document at a full URI, or creating one from a relative
     * path. Each successful write clears the tileset's pending flag. The method is synchronized on
     * the activity, so two syncs cannot interleave.
     */
    public final synchronized void syncPendingFiles() throws IOException {
        TilesetCache cache = MapState.instance.tilesets;
        for (String name : cache.getNames()) {
            if (!cache.isExternalTsx(name)) {
                continue;
            }
            ArrayMap pending = cache.pendingTsx;
            // A tileset with no entry in pendingTsx counts as not pending.
            if (!(pending.containsKey(name) ? ((Boolean) pending.get(name)).booleanValue() : false)) {
                continue;
            }

            String tsxUri = (String) cache.tsxUris.get(name);
            if (tsxUri == null) {
                this.createTilesetFile(cache, name);
            } else {
                String filename = DocumentUtils.getFileName(tsxUri);
                ContentResolver resolver = super.getContentResolver();
                // A URI containing an encoded '/' is a full document URI; the old document is
                // deleted and recreated under its decoded file name instead of being overwritten.
                if (tsxUri.lastIndexOf("%2F") >= 0) {
                    if (filename != null) {
                        String userPath = Uri.decode(filename);
                        DocumentUtils.deleteDocument(resolver, Uri.parse(tsxUri));
                        String parentUri = DocumentUtils.getParentUri(tsxUri);
                        if (parentUri != null) {
                            Uri newUri = DocumentsContract.createDocument(resolver, Uri.parse(parentUri), "vnd.android.document/file", userPath);
                            this.writeContent(newUri, name);
                            cache.setPendingTsx(name, false);
                        }
                    }
                } else {
                    // relative path: resolve it against the project's tileset location
                    String filePath = ((MainActivity) MapState.instance.host.activity).getPref("plp") + Uri.encode("/" + tsxUri);
                    String projectDir = this.getPref("prd");
                    Uri uriRequest;
                    if (!DocumentUtils.isFullUri(filePath)) {
                        uriRequest = DocumentUtils.resolveUri(projectDir, filePath);
                    } else {
                        uriRequest = Uri.parse(filePath);
                    }

                    if (uriRequest != null) {
                        Uri newUri = DocumentsContract.createDocument(resolver,
                                Uri.parse(DocumentUtils.getParentUri(uriRequest.toString())), "vnd.android.document/file", tsxUri);
                        this.writeContent(newUri, name);
                        cache.setPendingTsx(name, false);
                    }
                }
            }
        }
    }

    public final void writeContent(Uri docUri, String tilesetName) throws IOException {
        // Opened in the resolver's default write mode; when the resolver returns null, nothing is
        // written and no error is raised.
        OutputStream os = super.getContentResolver().openOutputStream(docUri);
        if (os != null) {
            try {
                TilesetWriter.instance.writeTileset(os, tilesetName);
            } finally {
                os.close();
            }
        }

    }

    /**
     * Marks that an activity result arrived; called first in onActivityResult and synchronized
     * like the other pickState accessors.
     */
    public final synchronized void markPickPending() {
        this.pickState = 2;
    }

    /**
     * True only for state 1, which is set after an image was decoded and named.
     */
    public final synchronized boolean hasPickedImage() {
        return this.pickState == 1;
    }

    // Forgets the last picked image before a new background-image pick
    public final synchronized void clearPickedImage() {
        this.pickState = 0;
        this.imageBytes = null;
        this.fileName = null;
    }

    public final String getPref(String key) {
        return Gdx.app.getPreferences("ptme").getString(key);
    }

    /**
     * Flushes after each put so the value is persisted at once; reads in getPref are not locked.
     */
    public final void putPref(String key, String value) {
        synchronized (this.prefsLock) {
            Preferences preferences = Gdx.app.getPreferences("ptme");
            preferences.putString(key, value);
            preferences.flush();
        }
    }

    /**
     * Missing keys read as false.
     */
    public final boolean getBooleanPref(String key) {
        return Gdx.app.getPreferences("ptme").getBoolean(key, false);
    }

    public final void showStatus(String message, boolean keepAlive, boolean backThread) {
        // Posted to the UI thread, so worker threads such as the save path can call it directly.
        this.runOnUiThread(new StatusRunnable(this, message, keepAlive, backThread, 0));
    }

    public final void openImagePicker(int requestCode) {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*");
        this.startActivityForResult(intent, requestCode);
    }

    public final void openDocumentPicker(Uri initialUri) {
        // Set before launching; onActivityResult clears it on every path that does not open a
        // file.
        AppSettings.instance.openingProject = true;
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        if (initialUri != null) {
            intent.putExtra("android.provider.extra.INITIAL_URI", initialUri);
        }

        this.startActivityForResult(intent, REQUEST_PROJECT_OPEN);
    }

    /**
     * A null dir leaves "prd" unchanged, while the other three keys are always overwritten.
     */
    public final void savePaths(String dir, String file, String projectFilePath, String projectFileName) {
        if (dir != null) {
            this.putPref("prd", dir);
        }

        this.putPref("pf", file);
        this.putPref("plp", projectFilePath);
        this.putPref("lp", projectFileName);
    }

    public final void openTutorialVideo(int levelNumber) {
        String url = null;
        // Levels 1 to 35 each select one entry; any other number leaves url null and nothing is
        // started.
        switch (levelNumber) {
            case 1:
                url = "https://videos.example/tutorial-01";
                break;
            case 2:
                url = "https://videos.example/tutorial-02";
                break;
            case 3:
                url = "https://videos.example/tutorial-03";
                break;
            case 4:
                url = "https://videos.example/tutorial-04";
                break;
            case 5:
                url = "https://videos.example/tutorial-05";
                break;
            case 6:
                url = "https://videos.example/tutorial-06";
                break;
            case 7:
                url = "https://videos.example/tutorial-07";
                break;
            case 8:
                url = "https://videos.example/tutorial-08";
                break;
            case 9:
                url = "https://videos.example/tutorial-09";
                break;
            case 10:
                url = "https://videos.example/tutorial-10";
                break;
            case 11:
                url = "https://videos.example/tutorial-11";
                break;
            case 12:
                url = "https://videos.example/tutorial-12";
                break;
            case 13:
                url = "https://videos.example/tutorial-13";
                break;
            case 14:
                url = "https://videos.example/tutorial-14";
                break;
            case 15:
                url = "https://videos.example/tutorial-15";
                break;
            case 16:
                url = "https://videos.example/tutorial-16";
                break;
            case 17:
                url = "https://videos.example/tutorial-17";
                break;
            case 18:
                url = "https://videos.example/tutorial-18";
                break;
            case 19:
                url = "https://videos.example/tutorial-19";
                break;
            case 20:
                url = "https://videos.example/tutorial-20";
                break;
            case 21:
                url = "https://videos.example/tutorial-21";
                break;
            case 22:
                url = "https://videos.example/tutorial-22";
                break;
            case 23:
                url = "https://videos.example/tutorial-23";
                break;
            case 24:
                url = "https://videos.example/tutorial-24";
                break;
            case 25:
                url = "https://videos.example/tutorial-25";
                break;
            case 26:
                url = "https://videos.example/tutorial-26";
                break;
            case 27:
                url = "https://videos.example/tutorial-27";
                break;
            case 28:
                url = "https://videos.example/tutorial-28";
                break;
            case 29:
                url = "https://videos.example/tutorial-29";
                break;
            case 30:
                url = "https://videos.example/tutorial-30";
                break;
            case 31:
                url = "https://videos.example/tutorial-31";
                break;
            case 32:
                url = "https://videos.example/tutorial-32";
                break;
            case 33:
                url = "https://videos.example/tutorial-33";
                break;
            case 34:
                url = "https://videos.example/tutorial-34";
                break;
            case 35:
                url = "https://videos.example/tutorial-35";
        }

        if (url != null) {
            // The lock covers only starting the thread, not the work the thread does.
            synchronized (this) {
                (new Thread(new mw(this, url, 15, false))).start();
            }
        }
    }

    public final void showDialog(String title, String message) {
        // Safe to call from any thread because only field writes and a handler message happen
        // here; the dialog itself is handled on the main looper.
        this.dialogTitle = title;
        this.dialogMessage = message;
        this.handler.sendEmptyMessage(4);
    }
}
