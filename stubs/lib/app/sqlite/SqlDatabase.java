// Stand-in for androidx.sqlite's FrameworkSQLiteDatabase, androidx Room (Google Maven AAR, R8-renamed; not on Maven Central).
package app.sqlite;

public class SqlDatabase {
    public Object delegate;

    public void beginTransaction() {
    }

    public void setTransactionSuccessful() {
    }

    public void endTransaction() {
    }
}
