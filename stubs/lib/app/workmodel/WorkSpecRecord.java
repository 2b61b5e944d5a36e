// Stand-in for WorkManager's WorkSpec, androidx WorkManager (Google Maven AAR, R8-renamed members; not on Maven Central).
package app.workmodel;

public final class WorkSpecRecord {
}
