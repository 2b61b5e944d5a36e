// Stand-in for WorkManagerImpl with its WorkDatabase and WorkSpecDao, androidx WorkManager (Google Maven AAR, R8-renamed members; not on Maven Central).
package app.workimpl;

import android.content.Context;

import app.workmodel.WorkSpecRecord;

public final class WorkRuntime {
    public Database database;

    public static WorkRuntime getInstance(Context context) {
        return null;
    }

    public abstract static class Database {
        public abstract SpecDao workSpecDao();
    }

    public interface SpecDao {
        WorkSpecRecord getWorkSpec(String id);
    }
}
