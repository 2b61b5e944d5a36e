// Stand-in for androidx.work.Data, androidx WorkManager (Google Maven AAR, R8-renamed members; not on Maven Central).
package androidx.work;

import java.util.Map;

public final class Data {
    public Map a;
}
