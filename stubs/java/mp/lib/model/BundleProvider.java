// Stand-in for the vendored billing SDK's bundle provider interface (the rest of that SDK is
// missing).
package mp.lib.model;

import android.content.Context;

public interface BundleProvider {

    void setListener(BundleFetcher.Listener listener);

    void fetchBundle(Context context, String appId, String appSecret, String extra);
}
