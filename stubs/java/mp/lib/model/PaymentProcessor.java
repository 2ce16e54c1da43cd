// Stand-in for the vendored billing SDK's payment processor base (the rest of that SDK is
// missing): the pending purchases, where they are saved, and whom to tell of a change.
package mp.lib.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class PaymentProcessor {

    public interface PurchaseListener {
        void onPurchaseUpdated();
    }

    static final List<Purchase> pendingPurchases = new LinkedList<Purchase>();

    protected Context context;
    protected SharedPreferences storage;
    protected PurchaseListener purchaseListener;
    protected Thread worker;

    public void init(Context context, PurchaseListener listener) {
        this.context = context;
        this.storage = context.getSharedPreferences("mp_purchases", Context.MODE_PRIVATE);
        this.purchaseListener = listener;
    }

    /** Marks the purchase pending, saves it and adds it to the pending purchases. */
    public void startPurchase(Purchase purchase, Map params) {
        synchronized (purchase) {
            purchase.setStatus(1);
            purchase.save(storage);
        }
        synchronized (pendingPurchases) {
            pendingPurchases.add(purchase);
        }
    }

    public abstract void onNotify(String title, String body);

    public abstract void registerReceivers();

    public abstract void unregisterReceivers();
}
