// Stand-in for the vendored billing SDK's purchase status poller (the rest of that SDK is
// missing). The billing service is not reachable here, so a poll learns nothing from it and hands
// the callback the purchase as it stands locally.
package mp.lib;

import mp.lib.model.Purchase;

public class PurchaseStatusPoller {

    public interface Callback {
        void onPurchaseInfo(Purchase purchase);
    }

    private final Purchase purchase;
    private final Callback callback;

    public PurchaseStatusPoller(Purchase purchase, Callback callback) {
        this.purchase = purchase;
        this.callback = callback;
    }

    public void poll() {
        callback.onPurchaseInfo(purchase);
    }
}
