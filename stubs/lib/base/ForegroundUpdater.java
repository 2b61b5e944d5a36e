// Stand-in for WorkManager's WorkForegroundUpdater, androidx WorkManager (Google Maven AAR, R8-renamed members; not on Maven Central).
package base;

import foreground.ForegroundProcessor;

public class ForegroundUpdater {
    public SpecStore specStore;
    public ForegroundProcessor processor;

    public interface SpecStore {
        int getState(String workSpecId);
    }
}
