// Stand-in for Play services' TaskCompletionSource, Play services' Tasks API (R8-renamed; not on Maven Central).
package app.task;

public final class TaskSource {
    public final Task task = new Task();
}
