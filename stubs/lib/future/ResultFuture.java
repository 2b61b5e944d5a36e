// Stand-in for androidx.concurrent's SettableFuture (Google Maven AAR, not on Maven Central).
package future;

public class ResultFuture {
    public volatile Object value;

    public boolean set(Object result) {
        value = result;
        return true;
    }

    public boolean setException(Throwable t) {
        value = t;
        return true;
    }
}
