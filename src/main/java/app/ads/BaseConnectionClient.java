/*
 * Abstract base for remote clients that passes a service id, context, looper and connection
 * callbacks straight to RemoteClient, adding no behaviour.
 */
package app.ads;

import android.content.Context;
import android.os.Looper;

import app.client.ConnectionCallbacks;
import app.client.ConnectionFailedListener;
import app.client.RemoteClient;

public abstract class BaseConnectionClient extends RemoteClient {
    public BaseConnectionClient(int serviceId, Context context, Looper looper, ConnectionCallbacks callbacks,
            ConnectionFailedListener failedListener) {
        super(serviceId, context, looper, callbacks, failedListener);
    }
}
