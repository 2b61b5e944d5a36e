// Stand-in for Play services' GoogleApiClient.ConnectionCallbacks (not on Maven Central).
package app.client;

public interface ConnectionCallbacks {
}
