// Stand-in for a Kotlin-compiled listener base class (R8-renamed; not served).
package app.base;

public abstract class BaseListener {
    protected BaseListener(Object owner) {
    }
}
