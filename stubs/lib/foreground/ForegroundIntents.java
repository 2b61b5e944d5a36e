// Stand-in for WorkManager's SystemForegroundDispatcher intents, androidx WorkManager (Google Maven AAR, R8-renamed members; not on Maven Central).
package foreground;

import android.content.Context;
import android.content.Intent;

import work.ForegroundInfo;

public final class ForegroundIntents {
    public static Intent create(Context context, String workSpecId, ForegroundInfo info) {
        return new Intent();
    }
}
