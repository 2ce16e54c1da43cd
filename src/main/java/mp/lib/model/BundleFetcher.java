/*
 * Delivers a service bundle to a registered Listener by choosing among a cached widget bundle, a
 * fresh fetch through ServiceFetcher, a bundle stored from earlier, and an offline XML bundle.
 * setListener must come before fetchBundle, because fetchBundle returns without any callback when
 * no listener is set. fetchBundle keeps the context, app id and secret in fields because the
 * fetch-failure path later calls loadStoredBundle, which reads them. Error codes travel inside
 * PaymentException.
 */
package mp.lib.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mp.Analytics;
import mp.lib.NetworkUtils;
import mp.lib.PaymentException;
import mp.lib.ServiceFetcher;

public final class BundleFetcher implements BundleProvider {

    /**
     * Set by fetchBundle and read later by loadStoredBundle, so they hold the values of the most
     * recent fetch.
     */
    private Context context;
    private String appId;
    private String appSecret;
    /**
     * Receives the results. fetchBundle does nothing while it is null, and most asynchronous paths
     * check it again because setListener can replace it.
     */
    private Listener listener;

    // Used when the service fetch fails: tries the stored bundle first, then the offline XML.
    private void loadStoredBundle() {
        StoredBundle storedBundle = new StoredBundle(context, appId, appSecret);
        try {
            ServiceBundle bundle = storedBundle.load();
            // A null result from the store leads to no callback at all.
            if (bundle != null) {
                // Billing modes 1 and 4 need the device to be online to use a stored bundle, while
                // other modes use it offline too. With mode 4 and no connection the caller gets
                // error -74; with mode 2 and no connection the stored bundle is delivered.
                if (bundle.getBillingMode() != 1 && bundle.getBillingMode() != 4 || NetworkUtils.isOnline(context)) {
                    Analytics.logEvent("Fetching failed, using stored bundle");
                    listener.onSuccess(bundle);
                } else {
                    listener.onFailure(new PaymentException(true, -74, "An internet connection is required to do the payment."));
                }
            }
        } catch (PaymentException e) {
            // Only error code 4 from the stored bundle leads on to the offline XML; any other code
            // is handed to the listener unchanged.
            switch (e.getErrorCode()) {
                case 4:
                    try {
                        OfflineBundle offlineBundle = new OfflineBundle(context, appId, appSecret);
                        // The offline bundle is loaded with the value that
                        // NetworkUtils.readNetworkOperator returns for this context.
                        ServiceBundle bundle = offlineBundle.load(NetworkUtils.readNetworkOperator(context));
                        if (bundle != null) {
                            if (listener != null) {
                                listener.onSuccess(bundle);
                            }
                            break;
                        }
                        // A null offline bundle causes its data to be deleted, and the caller then
                        // gets error -2.
                        offlineBundle.delete();
                        if (listener != null) {
                            listener.onFailure(new PaymentException(true, -2, "Offline xml is not valid or does not exist."));
                        }
                        break;
                    } catch (PaymentException e2) {
                        if (listener != null) {
                            listener.onFailure(new PaymentException(true, -2, "no network"));
                        }
                        break;
                    }
                default:
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                    break;
            }
        }
    }

    @Override
    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void fetchBundle(final Context context, final String appId, final String appSecret, String extra) {
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
        if (listener == null) {
            return;
        }
        boolean isAirplaneModeOn;
        // Airplane mode moved from Settings.System to Settings.Global at API 17 (JELLY_BEAN_MR1),
        // so the lookup depends on the running version. A missing setting reads as 0, meaning off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            isAirplaneModeOn = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        // Fails at once with -72, so no fetch is attempted.
        if (isAirplaneModeOn) {
            listener.onFailure(new PaymentException(true, -72, "Airplane mode is enabled."));
            return;
        }
        // The cached widget bundle is used only when the widget is enabled, no refresh is required
        // or forced, and the device is online. If any of these four conditions fails, a full fetch
        // runs.
        if (Widget.enabled && !NetworkUtils.isRefreshRequired(context) && NetworkUtils.isOnline(context) && !NetworkUtils.isRefreshForced()) {
            listener.onSuccess(Widget.getCachedBundle(appId, appSecret));
            return;
        }
        NetworkUtils.readNetworkOperator(context);
        ServiceFetcher fetcher = new ServiceFetcher(context);
        fetcher.fetch(new Listener() {
            @Override
            public final void onSuccess(ServiceBundle bundle) {
                if (listener != null) {
                    listener.onSuccess(bundle);
                }
            }

            @Override
            public final void onFailure(IOException exc) {
                if (listener != null) {
                    if (exc instanceof PaymentException) {
                        // These error codes are passed on without trying the stored bundle
                        switch (((PaymentException) exc).getErrorCode()) {
                            case -9:
                            case 1:
                            case 2:
                            case 3:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 31:
                            case 32:
                            case 51:
                            case 71:
                            case 72:
                                listener.onFailure(exc);
                                return;
                            // All other PaymentException codes fall through to the stored-bundle
                            // fallback below.
                            default:
                                break;
                        }
                    } else {
                        // IOExceptions that are not PaymentExceptions are logged with their class
                        // name before the same fallback.
                        Map<String, String> data = new HashMap<String, String>();
                        data.put("Exception", exc.getClass().toString());
                        Analytics.logEventWithData("Fetching failed (not FortumoException)", data);
                    }
                    // Runs inside the fetch callback and uses the context, app id and secret that
                    // were saved when fetchBundle started.
                    loadStoredBundle();
                }
            }
        }, appId, appSecret, extra);
    }

    /**
     * Callback pair used both by callers of this class and, through the anonymous instance in
     * fetchBundle, by ServiceFetcher. PaymentException instances reach onFailure, so
     * PaymentException is an IOException.
     */
    public interface Listener {
        void onSuccess(ServiceBundle bundle);

        void onFailure(IOException e);
    }
}
