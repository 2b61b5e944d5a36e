package app.util;

/** String building helper of the TSX writer. */
public final class StringConcat {

    public static String join(String before, int value, String after) {
        return before + value + after;
    }
}
