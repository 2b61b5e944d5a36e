// Stand-in for Room's InvalidationTracker.ObserverWrapper, androidx Room (Google Maven AAR, R8-renamed; not on Maven Central).
package app.room;

public final class ObserverWrapper {
}
