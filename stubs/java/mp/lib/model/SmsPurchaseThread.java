// Stand-in for the vendored billing SDK's SMS purchase thread (the rest of that SDK is missing):
// it sends the purchase's SMS, then polls the purchase's status once.
package mp.lib.model;

import mp.lib.PurchaseStatusPoller;

final class SmsPurchaseThread extends Thread {

    final SmsPaymentProcessor processor;
    private final Purchase purchase;

    SmsPurchaseThread(SmsPaymentProcessor processor, Purchase purchase) {
        this.processor = processor;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        processor.sendSms(purchase);
        new PurchaseStatusPoller(purchase, new PurchaseInfoCallback(this)).poll();
    }
}
