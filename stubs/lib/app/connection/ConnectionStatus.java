// Stand-in for Play services' ConnectionResult/Status, Play services internals (not on Maven Central).
package app.connection;

public final class ConnectionStatus {
    public ConnectionStatus(int code) {
    }
}
