// Stand-in for WorkManager's Processor, androidx WorkManager (Google Maven AAR, R8-renamed members; not on Maven Central).
package processing;

import foreground.ForegroundProcessor;

import work.ForegroundInfo;

public class WorkProcessor implements ForegroundProcessor {
    /**
     * Does nothing here, while WorkManager's Processor starts its foreground service.
     */
    public void startForeground(String workSpecId, ForegroundInfo info) {
    }
}
