// Stand-in for WorkManager's ForegroundProcessor, androidx WorkManager (Google Maven AAR, R8-renamed members; not on Maven Central).
package foreground;

public interface ForegroundProcessor {
}
