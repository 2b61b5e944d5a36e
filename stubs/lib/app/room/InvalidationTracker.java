// Stand-in for Room's InvalidationTracker with its RoomDatabase, androidx Room (Google Maven AAR, R8-renamed; not on Maven Central).
package app.room;

import android.database.Cursor;

import app.ads.SqlQuery;
import app.sqlite.SqlDatabase;
import app.threading.ObserverIterator;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class InvalidationTracker {
    public Database database;
    public Statement cleanupStatement;
    public final AtomicBoolean pendingRefresh = new AtomicBoolean();
    public final ObserverMap observerMap = new ObserverMap();

    public abstract boolean ensureInitialized();

    public abstract static class Database {
        public final ReentrantReadWriteLock closeLock = new ReentrantReadWriteLock();
        public OpenHelper openHelper;
        public boolean writeAheadLogging;

        public abstract Cursor query(SqlQuery query);
    }

    public interface OpenHelper {
        SqlDatabase getWritableDatabase();
    }

    public interface Statement {
        int executeUpdateDelete();
    }

    public static final class ObserverMap {
        /**
         * This stub holds no observers and its iterator yields none, while Room's observer map
         * iterates the observers registered with the tracker.
         */
        public ObserverIterator iterator() {
            return new ObserverIterator();
        }
    }
}
