package app.text;

/** Small string helpers. */
public final class TextUtil {

	/** The message followed by the index. */
	public static String indexMessage(int index, String message) {
		return message + index;
	}
}
