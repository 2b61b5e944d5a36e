// Stand-in for Play services' GooglePlayServicesUtil state (not on Maven Central).
package playservices;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ServicesUtil {
    public static final AtomicBoolean notificationCanceled = new AtomicBoolean();
}
