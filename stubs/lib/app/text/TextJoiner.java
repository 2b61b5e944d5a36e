// Stand-in for the string concatenation helper of the WorkManager code (R8-merged).
package app.text;

public final class TextJoiner {
    public static String join(String a, String b, String c) {
        return a + b + c;
    }
}
