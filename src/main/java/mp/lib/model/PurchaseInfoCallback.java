/*
 * Forwards server purchase-status results to the purchase listener of the processor held by the
 * given SmsPurchaseThread, except while the purchase is still at status 1, which it checks under
 * the purchase's lock.
 */
package mp.lib.model;

import mp.Analytics;
import mp.lib.PurchaseStatusPoller;

final class PurchaseInfoCallback implements PurchaseStatusPoller.Callback {
    private SmsPurchaseThread outer;

    PurchaseInfoCallback(SmsPurchaseThread thread) {
        this.outer = thread;
    }

    @Override
    public final void onPurchaseInfo(Purchase purchase) {
        synchronized (purchase) {
            if (purchase.getStatus() == 1) {
                return;
            }
            Analytics.logEvent("purchase info from server");
            outer.processor.purchaseListener.onPurchaseUpdated();
        }
    }
}
