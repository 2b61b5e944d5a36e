// Stand-in for Play services' GoogleApiClient, Play services internals (not on Maven Central).
package app.api;

public abstract class ApiClient {
    public abstract void disconnect(String reason);
}
