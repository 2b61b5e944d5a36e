// Stand-in for Room's SimpleSQLiteQuery, androidx Room (Google Maven AAR, R8-renamed; not on Maven Central).
package app.ads;

public final class SqlQuery {
    public SqlQuery(String query, int kind) {
    }
}
