// Stand-in for the vendored billing SDK's service fetcher (the rest of that SDK is missing). The
// billing service is not reachable here, so every fetch fails: with a connection error, or with
// the SDK error code a test sets in errorCode.
package mp.lib;

import android.content.Context;

import java.net.ConnectException;

import mp.lib.model.BundleFetcher;

public class ServiceFetcher {

    /** 0: the fetch fails as an unreachable service does; otherwise with this SDK error code. */
    public static int errorCode = 0;

    public ServiceFetcher(Context context) {
    }

    public void fetch(BundleFetcher.Listener listener, String appId, String appSecret, String extra) {
        if (errorCode == 0) {
            listener.onFailure(new ConnectException("billing service not reachable"));
        } else {
            listener.onFailure(new PaymentException(true, errorCode, "billing service error " + errorCode));
        }
    }
}
