package util;

/** Maps a direction/mode code (1, 2, 3, ...) to its switch case (0, 1, 2, ...). */
public final class Direction {

	public static int ordinal(int code) {
		return code - 1;
	}
}
