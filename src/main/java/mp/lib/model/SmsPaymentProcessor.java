/*
 * Runs payments by SMS. startPurchase prepares the message text and hands the purchase to an
 * SmsPurchaseThread, sendSms sends the text to the purchase's shortcode with a broadcast carrying
 * its message id, and two receivers turn replies and send results into status changes. Purchases
 * in the shared PaymentProcessor.pendingPurchases list move from status 1 to 2 when a reply holds
 * a success keyword, or to 3 when a reply holds a failure keyword or the send fails. Status
 * changes are made under the purchase's own lock before purchaseListener is told.
 * registerReceivers must run before replies can be seen, and unregisterReceivers undoes it.
 */
package mp.lib.model;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mp.Analytics;
import mp.lib.LogUtil;
import mp.lib.SmsSender;

public final class SmsPaymentProcessor extends PaymentProcessor {

    /**
     * Both are null while unregistered: registerReceivers uses this to avoid registering twice,
     * and unregisterReceivers resets them.
     */
    private BroadcastReceiver smsReceiver = null;
    private BroadcastReceiver deliveryReceiver = null;

    /**
     * Maps an SmsManager send result to a log and error-message text. RESULT_ERROR_LIMIT_EXCEEDED
     * is reported as the user cancelling the system confirmation dialog, and any other unlisted
     * code is appended to "Unknown reason: ".
     */
    static String getSendResultText(int resultCode) {
        String text;
        switch (resultCode) {
            case Activity.RESULT_OK:
                text = "SMS sent";
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                text = "SMS not sent - generic failure";
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                text = "SMS not sent - radio off";
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                text = "SMS not sent - null pdu";
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                text = "SMS not sent - no service";
                break;
            case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
                text = "SMS not sent - android confirmation dialog cancelled";
                break;
            default:
                text = "Unknown reason: " + resultCode;
                break;
        }
        return text;
    }

    /**
     * A body counts as a confirmation when it contains the primary success keyword or a non-empty
     * secondary one. The emptiness check matters because every string contains "", so an unset
     * secondary keyword would otherwise match every reply.
     */
    static boolean isConfirmationMessage(String messageBody, Purchase purchase) {
        boolean contains = messageBody.contains(purchase.getSuccessKeyword());
        boolean containsSecondary = !TextUtils.isEmpty(purchase.getSecondarySuccessKeyword())
                && messageBody.contains(purchase.getSecondarySuccessKeyword());
        return contains || containsSecondary;
    }

    /**
     * Applies the same rule to failure keywords, with the same guard against an empty secondary
     * keyword.
     */
    static boolean isErrorMessage(String messageBody, Purchase purchase) {
        boolean contains = messageBody.contains(purchase.getFailureKeyword());
        boolean containsSecondary = !TextUtils.isEmpty(purchase.getSecondaryFailureKeyword())
                && messageBody.contains(purchase.getSecondaryFailureKeyword());
        return contains || containsSecondary;
    }

    @Override
    public void onNotify(String title, String body) {

    }

    @Override
    public final void startPurchase(final Purchase purchase, final Map params) {
        // The base class runs first; then the message text is built from the current client data,
        // and the worker thread is created, kept in worker and started.
        super.startPurchase(purchase, params);
        purchase.buildMessageText(Analytics.getClientData(this.context));
        worker = new SmsPurchaseThread(this, purchase);
        this.worker.start();
    }

    @Override
    public final void unregisterReceivers() {
        // Registration uses the application context, so unregistering must use it too. An
        // IllegalArgumentException from a receiver that is not registered is ignored.
        try {
            if (this.smsReceiver != null) {
                this.context.getApplicationContext().unregisterReceiver(this.smsReceiver);
            }
            if (this.deliveryReceiver != null) {
                this.context.getApplicationContext().unregisterReceiver(this.deliveryReceiver);
            }
        } catch (IllegalArgumentException e) {
            // a receiver that was not registered
        }
        // Cleared even after an exception, so a later registerReceivers call creates fresh
        // receivers.
        this.smsReceiver = null;
        this.deliveryReceiver = null;
    }

    @Override
    public final void registerReceivers() {
        // If either receiver exists, nothing is registered, so repeated calls do not stack
        // receivers.
        if (this.smsReceiver != null || this.deliveryReceiver != null) {
            // already registered
        } else {
            // Matches incoming SMS against the pending purchases
            this.smsReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    Purchase purchase;
                    try {
                        // Works on a copy taken under the list lock, so matching does not hold the
                        // lock and the removals from the shared list below cannot disturb this
                        // iteration.
                        List<Purchase> pending = new LinkedList<Purchase>();
                        synchronized (PaymentProcessor.pendingPurchases) {
                            pending.addAll(PaymentProcessor.pendingPurchases);
                        }
                        // A missing extras bundle or pdus entry throws here and is caught below,
                        // like any other error in this receiver.
                        Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                        for (Object pdu : pdus) {
                            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
                            // One broadcast can carry several PDUs; each non-empty body is tested
                            // against every copied purchase that is still at status 1.
                            if (!TextUtils.isEmpty(message.getMessageBody())) {
                                Iterator<Purchase> it = pending.iterator();
                                while (it.hasNext()) {
                                    purchase = it.next();
                                    if (purchase.getStatus() != 1) {
                                        continue;
                                    }
                                    String messageBody = message.getMessageBody();
                                    // Success keywords are checked first, so a body holding both a
                                    // success and a failure keyword confirms the purchase.
                                    if (isConfirmationMessage(messageBody, purchase)) {
                                        Map<String, String> data = new HashMap<String, String>();
                                        data.put("service id", purchase.getServiceId());
                                        Analytics.logEventWithData("purchase sms received", data);
                                        synchronized (purchase) {
                                            // Status 2 marks the purchase as paid; it is saved,
                                            // the listener is told, and the purchase leaves the
                                            // pending list.
                                            purchase.setStatus(2);
                                            purchase.save(storage);
                                        }
                                        purchaseListener.onPurchaseUpdated();
                                        synchronized (PaymentProcessor.pendingPurchases) {
                                            PaymentProcessor.pendingPurchases.remove(purchase);
                                        }
                                    } else if ((purchase.getConfirmationMode() != 1 && purchase.getConfirmationMode() != 3) || TextUtils.isEmpty(purchase.getConfirmationKeyword()) || !messageBody.contains(purchase.getConfirmationKeyword())) {
                                        // Bodies with no failure keyword leave the purchase
                                        // untouched.
                                        if (!isErrorMessage(messageBody, purchase)) {
                                            continue;
                                        }
                                        synchronized (purchase) {
                                            purchase.setStatus(3);
                                            purchase.setErrorMessage("Error confrmation SMS received - probably old XML?");
                                            purchase.save(storage);
                                        }
                                        // A failure reply also deletes the offline and stored
                                        // bundles for this service id and secret.
                                        new OfflineBundle(context, purchase.getServiceId(), purchase.getServiceSecret()).delete();
                                        new StoredBundle(context, purchase.getServiceId(), purchase.getServiceSecret()).delete();
                                        synchronized (PaymentProcessor.pendingPurchases) {
                                            PaymentProcessor.pendingPurchases.remove(purchase);
                                        }
                                        purchaseListener.onPurchaseUpdated();
                                    } else {
                                        synchronized (purchase) {
                                            // A confirmation-request reply is only recorded on the
                                            // purchase. The status stays 1, so the purchase
                                            // remains pending for a later success or failure
                                            // reply.
                                            purchase.setConfirmationMessage(messageBody);
                                            purchase.save(storage);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception is logged rather than thrown, so one bad broadcast does
                        // not stop the receiver.
                        LogUtil.logException(e);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            // Priority 999 places this receiver early among ordered SMS_RECEIVED receivers, and
            // only senders holding BROADCAST_SMS may deliver to it.
            intentFilter.setPriority(999);
            this.context.getApplicationContext().registerReceiver(this.smsReceiver, intentFilter, Manifest.permission.BROADCAST_SMS, null);

            // Aborts the matching purchase when the outgoing SMS could not be sent
            this.deliveryReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    // The id is the one sendSms put into the PendingIntent; -1 means the extra is
                    // absent, and the broadcast is then ignored.
                    long messageId = intent.getLongExtra("com.fortumo.android.extra.MESSAGE_ID", -1);
                    if (messageId != -1) {
                        boolean found;
                        int resultCode = getResultCode();
                        // This step only logs. RESULT_ERROR_LIMIT_EXCEEDED and unknown codes are
                        // not logged here but still fail the purchase below.
                        switch (resultCode) {
                            case Activity.RESULT_OK:
                                LogUtil.logInfo(getSendResultText(resultCode));
                                break;
                            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                LogUtil.logError(getSendResultText(resultCode));
                                break;
                            case SmsManager.RESULT_ERROR_RADIO_OFF:
                                LogUtil.logError(getSendResultText(resultCode));
                                break;
                            case SmsManager.RESULT_ERROR_NULL_PDU:
                                LogUtil.logError(getSendResultText(resultCode));
                                break;
                            case SmsManager.RESULT_ERROR_NO_SERVICE:
                                LogUtil.logError(getSendResultText(resultCode));
                                break;
                            default:
                                break;
                        }
                        if (resultCode != Activity.RESULT_OK) {
                            // Any result other than RESULT_OK fails the first pending purchase
                            // with the same message id: it gets status 3 and the send-result text
                            // as its error, for example "SMS not sent - radio off". It is saved
                            // only if shouldPersist allows, and it stays in the pending list.
                            synchronized (PaymentProcessor.pendingPurchases) {
                                Iterator<Purchase> it = PaymentProcessor.pendingPurchases.iterator();
                                Purchase purchase;
                                // The loop stops with found set to true at the first match, or to
                                // false when the iterator runs out.
                                while (true) {
                                    if (it.hasNext()) {
                                        purchase = it.next();
                                        if (purchase.getMessageId() == messageId) {
                                            synchronized (purchase) {
                                                purchase.setStatus(3);
                                                purchase.setErrorMessage(getSendResultText(resultCode));
                                                if (purchase.shouldPersist() && !purchase.save(storage)) {
                                                    LogUtil.logError("Could not persist failed payment");
                                                }
                                            }
                                            found = true;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        found = false;
                                    }
                                    break;
                                }
                            }
                            // The listener is told outside the list lock, and only when a purchase
                            // was changed.
                            if (found) {
                                purchaseListener.onPurchaseUpdated();
                            }
                        }
                    }
                }
            };
            // The action string matches the Intent built in sendSms; no permission is required to
            // send to this receiver.
            this.context.getApplicationContext().registerReceiver(deliveryReceiver, new IntentFilter("com.fortumo.android.intent.MESSAGE_DELIVERY"));
        }
    }

    protected final void sendSms(Purchase purchase) {
        String clientData = Analytics.getClientData(context);
        Intent intent = new Intent("com.fortumo.android.intent.MESSAGE_DELIVERY");
        intent.putExtra("com.fortumo.android.extra.MESSAGE_ID", purchase.getMessageId());
        // Request code 0 and the same action give every send the same PendingIntent identity, and
        // FLAG_UPDATE_CURRENT writes this purchase's message id into its extras.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        SmsSender.sendTextMessage(purchase.getShortcode(), purchase.buildMessageText(clientData), broadcast);
    }
}
