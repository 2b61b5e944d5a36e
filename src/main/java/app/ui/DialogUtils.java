package app.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;

/** Closing dialogs, and the string-joining helpers the shrinker moved here. */
public final class DialogUtils {
	/** Hides the dialog and takes it off the stage. */
	public static void closeDialog(Dialog dialog) {
		dialog.hide();
		dialog.remove();
	}

	public static StringBuilder appendTo(String first, String second) {
		return new StringBuilder(first).append(second);
	}

	public static String join3(String first, Object second, String third) {
		return first + second + third;
	}

	public static String formatMessage(int value, String message) {
		return message + value;
	}

	/** A WorkManager work state that has ended: succeeded (2), failed (3) or cancelled (5). */
	public static boolean isFinished(int state) {
		return state == 2 || state == 3 || state == 5;
	}
}
