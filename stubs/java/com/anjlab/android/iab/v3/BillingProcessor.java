// Stand-in for the anjlab in-app billing library's processor. Billing is not supported here: a
// purchase answers unpaid through onBillingError. Only a test's own call to setAnswerPaid(true)
// makes a purchase succeed.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor {

    /** The error code a purchase answers with: billing is unavailable. */
    public static final int BILLING_UNAVAILABLE = 3;

    private static boolean answerPaid = false;

    private final IBillingHandler handler;
    /** The products bought and not yet consumed, those consumed, in order, and whether released. */
    public static final List<String> owned = new ArrayList<String>();
    public static final List<String> consumed = new ArrayList<String>();
    public static boolean released = false;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        // Like the service connection, initialization is reported later on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BillingProcessor.this.handler.onBillingInitialized();
            }
        });
    }

    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public boolean isBillingSupported() {
        return answerPaid;
    }

    public boolean purchase(Activity activity, String productId) {
        if (!answerPaid) {
            handler.onBillingError(BILLING_UNAVAILABLE, null);
            return false;
        }
        owned.add(productId);
        handler.onProductPurchased(productId, new TransactionDetails(productId));
        return true;
    }

    /** Consumes an owned product; false when the product is not owned. */
    public boolean consumePurchase(String productId) {
        if (!owned.remove(productId)) {
            return false;
        }
        consumed.add(productId);
        return true;
    }

    /** No purchase screen is ever started here, so no activity result belongs to billing. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        released = true;
    }
}
