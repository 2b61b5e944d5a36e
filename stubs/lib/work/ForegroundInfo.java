// Stand-in for androidx.work.ForegroundInfo, androidx WorkManager (Google Maven AAR, R8-renamed members; not on Maven Central).
package work;

public final class ForegroundInfo {
}
