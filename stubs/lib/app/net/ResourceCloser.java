// Stand-in for a Mobile Ads closeable task (not on Maven Central).
package app.net;

public abstract class ResourceCloser {
    public abstract void close();
}
