// Stand-in for androidx.lifecycle.LiveData (R8-renamed; Google Maven AAR, not on Maven Central).
package androidx.lifecycle;

public abstract class i_2 {
    public static final Object h = new Object();

    public final Object a = new Object();
    public volatile Object d = h;

    public abstract void a(Object value);
}
