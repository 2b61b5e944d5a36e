package app.task;

import app.bytes.AppSettings;
import app.ui.DialogUtils;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;

/** The open "Export as" dialog, handed to its buttons. */
public final class ExportDialogHolder {

    public Dialog dialog;

    public ExportDialogHolder() {
    }

    /** Only used as the argument of the ad request (MainActivity); holds nothing. */
    public ExportDialogHolder(int kind) {
    }

    public static void closeDialog(ExportDialogHolder holder) {
        DialogUtils.closeDialog(holder.dialog);
        AppSettings.instance.exportDialogOpen = false;
    }
}
