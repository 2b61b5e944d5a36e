// Stand-in for androidx.arch.core's SafeIterableMap iterator (Google Maven AAR, not on Maven Central).
package app.threading;

public final class ObserverIterator {
    public boolean hasNext() {
        return false;
    }

    public Object next() {
        return null;
    }
}
