// Stand-in for Play services' GmsClient (not on Maven Central).
package app.client;

import android.content.Context;
import android.os.Looper;

public abstract class RemoteClient {
    public RemoteClient(int serviceId, Context context, Looper looper, ConnectionCallbacks callbacks,
            ConnectionFailedListener failedListener) {
    }
}
