// Stand-in for Play services' GoogleApiClient.OnConnectionFailedListener (not on Maven Central).
package app.client;

public interface ConnectionFailedListener {
}
