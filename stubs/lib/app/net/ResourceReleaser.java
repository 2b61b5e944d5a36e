// Stand-in for a Mobile Ads release task (not on Maven Central).
package app.net;

public abstract class ResourceReleaser {
    public abstract void release();
}
