// Stand-in for the sign-in API client connection session, Play services internals (not on Maven Central).
package app.session;

import app.api.ApiClient;

public class ConnectionSession {
    public ApiClient client;

    public void start() {
    }
}
