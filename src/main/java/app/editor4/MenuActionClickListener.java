/*
 * Runs one of several menu actions on click, chosen by the action code given at construction.
 * Codes 0 and 1 open custom-property dialogs for a tileset name or a map object. Code 2 checks
 * connectivity, then maps the clicked button's caption to a menu or tutorial video. Code 3 turns a
 * picked image into a tileset with a relative image path, 4 fills tileset details into a table,
 * and any other code starts the image picker and a background task. The Object fields hold
 * whatever each action needs and are cast on use, so their types must match the code.
 */
package app.editor4;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;
import com.cysato.app.android.MainActivity;
import app.bytes.AppSettings;
import app.bytes.MapUtil;
import app.editor.MapState;
import app.editor.TilesetCache;
import app.task.TaskRunnable;

import java.util.Stack;

public final class MenuActionClickListener extends ClickListener {
    /**
     * Holds the MapDialogs instance for most actions, but the label-and-fields constructor stores
     * a TextField here, so it is typed as Object.
     */
    public final Object editor;

    public final Object data;

    public final Object primary;

    public final Object secondary;

    /**
     * Picks the branch in clicked; the third constructor fixes it at 5, which falls to the default
     * branch.
     */
    public final int action;

    @Override
    public final void clicked (InputEvent event, float x, float y) {
        MainActivity mainActivity;
        switch (action) {
            case 0: {
                ArrayMap<String, Object> map = MapState.instance.tilesets.properties;
                String name = (String) data;
                @SuppressWarnings("unchecked")
                ArrayMap<String, Object> props = map.containsKey(name) ? (ArrayMap<String, Object>) map.get(name) : null;
                MapDialogs.showCustomPropertiesDialog((MapDialogs) editor, name, props, (Stage) primary, (Skin) secondary);
                return;
            }

            case 1: {
                MapObject obj = (MapObject) data;
                MapDialogs.showObjectCustomProperties((MapDialogs) editor, obj, (Skin) secondary, (Stage) primary, null);
                return;
            }

            case 2: {
                mainActivity = (MainActivity) MapState.instance.host.activity;
                // if device is not online, show message and quit
                ConnectivityManager conman = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network nw = conman.getActiveNetwork();
                if (nw == null) {
                    mainActivity.showStatus(MapState.instance.textBundle.get("message_is_not_online"), false, true);
                    return;
                }
                // A network counts as online only if it offers cellular, Wi-Fi or Ethernet
                // transport; missing capabilities are treated as offline too.
                NetworkCapabilities actNw = conman.getNetworkCapabilities(nw);
                if (actNw == null
                        || (!actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        && !actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        && !actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                    mainActivity.showStatus(MapState.instance.textBundle.get("message_is_not_online"), false, true);
                    return;
                }
                String caption = ((TextButton) event.getListenerActor()).getText().toString();
                MapDialogs dialogs = (MapDialogs) editor;
                String[] captions = (String[]) data;
                // Linear search: for captions {"A","B","C"} and caption "B", i ends at 1. A
                // caption not in the array leaves i at -1, and neither -1 nor 0 matches a case
                // below, so nothing happens.
                int i = 0;
                boolean found = false;
                for (String s : captions) {
                    if (s.equals(caption)) {
                        found = true;
                        break;
                    }
                    i++;
                }
                if (!found) i = -1;
                dialogs.getClass();
                AppSettings settings = AppSettings.instance;
                switch (i) {
                    case 1:
                        MapDialogs instance = dialogs.instance;
                        int w = settings.dialogWidth;
                        float h = settings.dialogHeight;
                        ((Stage) primary).addActor(instance.createBackgroundMenu(0, 0 + h - h, w, h, (Skin) secondary, (Stage) primary));
                        break;
                    // Indices 2–5 and 7–19 each open the tutorial video with the same number as
                    // the index.
                    case 2:
                        mainActivity.openTutorialVideo(2);
                        break;
                    case 3:
                        mainActivity.openTutorialVideo(3);
                        break;
                    case 4:
                        mainActivity.openTutorialVideo(4);
                        break;
                    case 5:
                        mainActivity.openTutorialVideo(5);
                        break;
                    case 6:
                        instance = dialogs.instance;
                        w = settings.dialogWidth;
                        Vector2 point = new Vector2(0, 0);
                        // createTilesetMenu may return null, in which case nothing is added to the
                        // stage.
                        Dialog dialog = instance.createTilesetMenu(point, w, settings.dialogHeight, (Skin) secondary, null);
                        if (dialog != null) ((Stage) primary).addActor(dialog);
                        break;
                    case 7:
                        mainActivity.openTutorialVideo(7);
                        break;
                    case 8:
                        mainActivity.openTutorialVideo(8);
                        break;
                    case 9:
                        mainActivity.openTutorialVideo(9);
                        break;
                    case 10:
                        mainActivity.openTutorialVideo(10);
                        break;
                    case 11:
                        mainActivity.openTutorialVideo(11);
                        break;
                    case 12:
                        mainActivity.openTutorialVideo(12);
                        break;
                    case 13:
                        mainActivity.openTutorialVideo(13);
                        break;
                    case 14:
                        mainActivity.openTutorialVideo(14);
                        break;
                    case 15:
                        mainActivity.openTutorialVideo(15);
                        break;
                    case 16:
                        mainActivity.openTutorialVideo(16);
                        break;
                    case 17:
                        mainActivity.openTutorialVideo(17);
                        break;
                    case 18:
                        mainActivity.openTutorialVideo(18);
                        break;
                    case 19:
                        mainActivity.openTutorialVideo(19);
                        break;
                }
                return;
            }

            case 3: {
                // The keyboard is hidden and the dialog closed first, whether or not an image was
                // picked.
                Gdx.input.setOnscreenKeyboardVisible(false);
                ((Dialog) data).setVisible(false);
                ((Dialog) data).remove();
                mainActivity = (MainActivity) MapState.instance.host.activity;
                if (mainActivity.hasPickedImage()) {
                    TextField tw = (TextField) primary;
                    String widthText = tw.getText();
                    boolean hasWidth = true;
                    // an empty field falls back to its hint text
                    if ("".equals(widthText)) {
                        widthText = tw.getMessageText();
                        if ("".equals(widthText)) hasWidth = false;
                    }
                    tw = (TextField) secondary;
                    String heightText = tw.getText();
                    boolean hasHeight = true;
                    if ("".equals(heightText)) {
                        heightText = tw.getMessageText();
                        if ("".equals(heightText)) hasHeight = false;
                    }
                    int width = MapUtil.getTileWidth(), height = MapUtil.getTileHeight();
                    // The typed size is used only if both fields yield text; if either is empty
                    // with an empty hint, both fall back to the MapUtil tile size. Non-numeric
                    // text makes Integer.parseInt throw NumberFormatException.
                    if (hasWidth && hasHeight) {
                        width = Integer.parseInt(widthText);
                        height = Integer.parseInt(heightText);
                    }
                    String basePath = mainActivity.fileName;
                    int pos = basePath.lastIndexOf(".");
                    // Strips the extension at the last dot, so "img.png" becomes "img"; a name
                    // whose last dot is at index 0, such as ".png", is kept whole.
                    String fileName = pos > 0 ? basePath.substring(0, pos) : basePath;
                    String url = mainActivity.pickedUri;
                    ((MapDialogs) this.editor).getClass();
                    String pickedPath = Uri.parse(url).getLastPathSegment();

                    // Keeps only what follows the last colon of the URI's final segment, so
                    // "primary:Maps/proj/tiles/img.png" becomes "Maps/proj/tiles/img.png" and
                    // splits into four segments.
                    pickedPath = pickedPath.substring(pickedPath.lastIndexOf(":") + 1);
                    String[] segs = pickedPath.split("/");
                    // The stored preference is cut to the name after its last colon and last
                    // slash, for example "proj".
                    String projectFolder = Uri.parse(((MainActivity) MapState.instance.host.activity).getPref("plp")).getLastPathSegment();
                    projectFolder = projectFolder.substring(projectFolder.lastIndexOf(":") + 1);
                    projectFolder = projectFolder.substring(projectFolder.lastIndexOf("/") + 1);

                    // collect the path segments below the folder named by the stored preference
                    StringBuffer buf = new StringBuffer();
                    Stack<String> stack = new Stack<String>();
                    boolean found = false;

                    // Walks upward from the image's parent folder, pushing each name until it
                    // meets the project folder. With the segments above, j starts at 2, pushes
                    // "tiles" and "/", then stops at "proj" at index 1. A separator is pushed only
                    // while j is above 1.
                    for (int j = segs.length - 2; j >= 0; j--) {
                        found = projectFolder.equals(segs[j]);
                        if (!found) {
                            stack.push(segs[j]);
                            if (j > 1) stack.push("/");
                        } else break;
                    }

                    String relativePath = null;
                    // If the project folder never appears, found stays false and basePath remains
                    // the bare file name.
                    if (found) {
                        while (!stack.isEmpty()) buf.append(stack.pop());
                        if (buf.length() > 0) relativePath = buf.toString();
                    }

                    // Popping the stack above gives "/tiles"; the leading slash is removed, so
                    // basePath becomes "tiles/img.png". An image directly inside the project
                    // folder leaves the buffer empty and basePath unchanged.
                    if (relativePath != null) basePath = relativePath.replaceFirst("^/", "") + "/" + basePath;

                    MapState.instance.tilesets.imageSources.put(fileName, basePath);
                    byte[] bytes = mainActivity.imageBytes;
                    if (fileName != null) {
                        TilesetCache tilesets = MapState.instance.tilesets;
                        // Any tileset already stored under this name is removed before the new one
                        // is added from the picked bytes and the chosen tile size.
                        tilesets.removeTileset(fileName);
                        tilesets.addTileset(bytes, fileName, basePath, width, height);
                        MapState.instance.palette.attachMap(tilesets);
                        MapState.instance.palette.reload();
                    }
                    AppSettings.instance.modified = true;
                    mainActivity.markPickPending(); // the picked image is used up
                }
                AppSettings.instance.textOpen = false;
                return;
            }

            case 4:
                // A RuntimeException from filling the details is printed and swallowed, so the
                // click handler returns normally.
                try {
                    ((MapDialogs) this.editor).fillTilesetDetails((Table) data, (List) this.primary, (Skin) this.secondary);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                return;

            default:
                // Reached by action 5 and any other unlisted code. It marks a pick as pending,
                // opens the image picker with request 4, and starts a TaskRunnable on a new thread
                // with this listener.
                MainActivity m = (MainActivity) MapState.instance.host.activity;
                m.markPickPending();
                m.openImagePicker(4);
                new Thread(new TaskRunnable(21, this)).start();
        }
    }
    public MenuActionClickListener(MapDialogs editor, Object data, Object primary, Object secondary, int action) {
        this.action = action;
        this.editor = editor;
        this.data = data;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Stores the stage in primary and the skin in secondary, matching the casts in actions 0 and
     * 1, even though the parameters come in the opposite order.
     */
    public MenuActionClickListener(MapDialogs editor, Object data, Skin skin, Stage stage, int action) {
        this.action = action;
        this.editor = editor;
        this.data = data;
        this.secondary = skin;
        this.primary = stage;
    }

    /**
     * Packs a label and three text fields into the generic slots, with the tile-count field in
     * editor. The action is fixed at 5 so a click takes the default branch.
     */
    public MenuActionClickListener(Label label, TextField nameField, TextField columnsField, TextField tileCountField) {
        this.action = 5;
        this.data = label;
        this.primary = nameField;
        this.secondary = columnsField;
        this.editor = tileCountField;
    }

}
