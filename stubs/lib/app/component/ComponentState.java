// Stand-in for a Play services component state with its listener, Play services internals (not on Maven Central).
package app.component;

public final class ComponentState {
    public Listener listener;

    public interface Listener {
        void notifyListener();
    }
}
