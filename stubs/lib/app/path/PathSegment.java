// Stand-in for kotlin.Result.Failure, Kotlin-compiled library code, R8-renamed (not served by that name).
package app.path;

public final class PathSegment {
    public final Throwable exception;

    public PathSegment(Throwable exception) {
        this.exception = exception;
    }
}
