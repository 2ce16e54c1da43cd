// Stand-in for the vendored billing SDK's logging helpers (the rest of that SDK is missing): they
// write to the Android log.
package mp.lib;

import android.util.Log;

public final class LogUtil {

    private static final String TAG = "mp";

    private LogUtil() {
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logException(Exception e) {
        Log.e(TAG, "exception", e);
    }
}
