package mp.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.dorridex.TestApp;

import java.io.IOException;

import mp.lib.NetworkUtils;
import mp.lib.PaymentException;
import mp.lib.ServiceFetcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BundleFetcherTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BundleFetcher fetcher = new BundleFetcher();
    /**
     * After a fetch, either the ServiceBundle or the IOException the listener received.
     */
    private Object result;

    private Object fetch() {
        // Cleared so a fetch that never reaches the listener returns null, not the previous
        // answer.
        result = null;
        fetcher.setListener(new BundleFetcher.Listener() {
            public void onSuccess(ServiceBundle bundle) {
                result = bundle;
            }

            public void onFailure(IOException e) {
                result = e;
            }
        });
        fetcher.fetchBundle(context, "app", "secret", null);
        return result;
    }

    private void assertFailure(int code) {
        Object failure = fetch();
        // The message shows what came instead, such as "null" or a bundle.
        assertTrue(String.valueOf(failure), failure instanceof PaymentException);
        assertEquals(code, ((PaymentException) failure).getErrorCode());
    }

    @After
    public void resetStandIns() {
        Widget.enabled = false;
        NetworkUtils.refreshForced = false;
        ServiceFetcher.errorCode = 0;
    }

    @Test
    public void airplaneModeAndCachedWidgetBundleComeFirst() {
        // JUnit makes a new fetcher per test, so no listener is set yet; this call must simply not
        // throw.
        fetcher.fetchBundle(context, "app", "secret", null); // no listener: nothing to tell

        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertFailure(-72);
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);

        ServiceBundle cached = new ServiceBundle(2);
        Widget.enabled = true;
        Widget.cacheBundle("app", "secret", cached);
        // The cached object itself is returned, not a copy.
        assertSame(cached, fetch());

        // a forced refresh asks the service, which is not reachable, and nothing is stored
        NetworkUtils.refreshForced = true;
        assertFailure(-2);
        // The error message names the offline XML, so the offline fallback was tried as well.
        assertEquals("Offline xml is not valid or does not exist.", ((Exception) result).getMessage());
    }

    @Test
    public void failedFetchFallsBackToStoredThenOfflineBundle() throws Exception {
        StoredBundle stored = new StoredBundle(context, "app", "secret");
        // The service is not reachable, so the fetch falls back to this stored bundle with billing
        // mode 2.
        stored.save(new ServiceBundle(2));
        assertEquals(2, ((ServiceBundle) fetch()).getBillingMode());

        // a stored bundle whose billing mode needs the internet, with no network
        stored.save(new ServiceBundle(1));
        TestApp.networkOff();
        // With billing mode 1 and the network off, the stored bundle is refused with -74.
        assertFailure(-74);

        stored.delete();
        // With no stored bundle left, the offline bundle with mode 3 is the last source.
        new OfflineBundle(context, "app", "secret").save(new ServiceBundle(3));
        assertEquals(3, ((ServiceBundle) fetch()).getBillingMode());

        // the error codes the fetcher lists are passed on without the fallback
        ServiceFetcher.errorCode = 5;
        assertFailure(5);
    }
}
