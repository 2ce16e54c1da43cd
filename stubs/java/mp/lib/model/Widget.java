// Stand-in for the vendored billing SDK's payment widget (the rest of that SDK is missing): when
// enabled, it keeps the bundles fetched for it and when they were cached.
package mp.lib.model;

import java.util.HashMap;
import java.util.Map;

public final class Widget {

    public static boolean enabled = false;
    /** When a bundle was last cached, in ms; 0 for never. */
    public static long cachedAt = 0;

    private static final Map<String, ServiceBundle> cache = new HashMap<String, ServiceBundle>();

    private Widget() {
    }

    public static void cacheBundle(String appId, String appSecret, ServiceBundle bundle) {
        cache.put(appId + ":" + appSecret, bundle);
        cachedAt = System.currentTimeMillis();
    }

    public static ServiceBundle getCachedBundle(String appId, String appSecret) {
        return cache.get(appId + ":" + appSecret);
    }
}
