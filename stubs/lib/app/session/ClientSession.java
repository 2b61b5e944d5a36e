// Stand-in for the sign-in API client result session, Play services internals (not on Maven Central).
package app.session;

import app.connection.ConnectionStatus;

public class ClientSession {
    public Listener listener;

    public interface Listener {
        void onResult(ConnectionStatus status);
    }
}
