// Stand-in for the vendored billing SDK's analytics (the rest of that SDK is missing): events go
// to the log, and the client data is this app's package name.
package mp;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class Analytics {

    private static final String TAG = "mp";

    private Analytics() {
    }

    public static void logEvent(String event) {
        Log.d(TAG, event);
    }

    public static void logEventWithData(String event, Map data) {
        Log.d(TAG, event + " " + data);
    }

    public static String getClientData(Context context) {
        return context.getPackageName();
    }
}
