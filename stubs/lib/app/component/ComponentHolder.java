// Stand-in for a Play services component holder, Play services internals (not on Maven Central).
package app.component;

public final class ComponentHolder {
    public final Object lock = new Object();
    public ComponentState state;
}
