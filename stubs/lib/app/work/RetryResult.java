// Stand-in for WorkManager's ListenableWorker.Result.Retry, androidx WorkManager (Google Maven AAR, R8-renamed members; not on Maven Central).
package app.work;

public final class RetryResult {
}
