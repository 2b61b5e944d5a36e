// Stand-in for the sign-in API client builder, Play services internals (not on Maven Central).
package app.session;

public final class ConnectionBuilder {
}
