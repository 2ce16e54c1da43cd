// Stand-in for the vendored billing SDK's network helpers (the rest of that SDK is missing).
package mp.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import mp.lib.model.Widget;

public final class NetworkUtils {

    /** How long a cached widget bundle stays fresh. */
    public static final long REFRESH_INTERVAL = 24L * 60 * 60 * 1000;

    /** Set to make the next fetches skip the cached widget bundle. */
    public static boolean refreshForced = false;

    private NetworkUtils() {
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A refresh is due when no widget bundle was cached within the refresh interval. */
    public static boolean isRefreshRequired(Context context) {
        return System.currentTimeMillis() - Widget.cachedAt > REFRESH_INTERVAL;
    }

    public static boolean isRefreshForced() {
        return refreshForced;
    }

    public static String readNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperator();
    }
}
