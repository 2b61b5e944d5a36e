// Stand-in for Play services' version constant (not on Maven Central).
package playservices;

public final class ServicesVersion {
    public static int code = 12451000;
}
