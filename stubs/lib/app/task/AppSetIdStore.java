// Stand-in for Play services' AppSet ID store, Play services internals (not on Maven Central).
package app.task;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppSetIdStore {
    public Object context;

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("app_set_id_storage", 0);
    }
}
