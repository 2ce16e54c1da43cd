/*
 * Tests SmsPaymentProcessor sending a purchase SMS and settling pending purchases from broadcasts,
 * both incoming SMS and delivery reports. The processor shares the static
 * PaymentProcessor.pendingPurchases list, which each test empties first. It reports through the
 * listener given to init, here a counter in updates. It saves each purchase's status in the
 * "mp_purchases" preferences. In these tests a purchase ends at status 2 after the success
 * keyword, status 3 after the failure keyword or a failed delivery, and status 1 after a
 * confirmation keyword.
 */
package mp.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsPaymentProcessorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SmsPaymentProcessor processor = new SmsPaymentProcessor();
    private int updates;

    @Before
    public void setUp() {
        // Each listener call adds one to updates, so the tests can count how many changes were
        // reported.
        processor.init(app, () -> updates++);
        // the telephony system that broadcasts incoming SMS holds this permission
        shadowOf(app).grantPermissions("android.permission.BROADCAST_SMS");
        // The list is static: purchases left by another test would still be pending here. It is
        // cleared under the list's own lock.
        synchronized (PaymentProcessor.pendingPurchases) {
            PaymentProcessor.pendingPurchases.clear();
        }
    }

    private Purchase purchase() {
        // As the assertions below use them: SMS number "12345", message "BUY GEMS", success
        // keyword "PAID OK", failure keyword "PAY FAILED".
        Purchase purchase = new Purchase("svc", "secret", "12345", "BUY GEMS", "PAID OK", "PAY FAILED");
        processor.startPurchase(purchase, null);
        return purchase;
    }

    /** An incoming SMS as the radio delivers it: a GSM SMS-DELIVER PDU with 7-bit text. */
    private void receiveSms(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // no SMSC, SMS-DELIVER, sender "12345" (5 digits, unknown type, BCD), PID, DCS 7-bit
        for (int b : new int[] { 0x00, 0x04, 0x05, 0x81, 0x21, 0x43, 0xF5, 0x00, 0x00,
                0x62, 0x21, 0x71, 0x00, 0x00, 0x00, 0x00, text.length() }) {
            pdu.write(b);
        }
        // Packs each character's 7 bits one after another, lowest bits first. For "Hi": 'H' 0x48
        // fills 7 bits, and 'i' 0x69 shifted by 7 makes 0x34C8. The loop writes 0xC8 and keeps
        // 0x34 with 6 bits pending.
        int bits = 0;
        int count = 0;
        for (char c : text.toCharArray()) {
            bits |= (c & 0x7F) << count;
            count += 7;
            while (count >= 8) {
                pdu.write(bits & 0xFF);
                bits >>= 8;
                count -= 8;
            }
        }
        // Writes the leftover bits, 0x34 for "Hi", as a last byte.
        if (count > 0) {
            pdu.write(bits & 0xFF);
        }
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
        app.sendBroadcast(intent);
        // Runs the receivers now, so their effects are visible to the next assertion.
        ShadowLooper.idleMainLooper();
    }

    private int savedStatus(Purchase purchase) {
        // 0 when no status was saved for this message id.
        return app.getSharedPreferences("mp_purchases", Context.MODE_PRIVATE).getInt(purchase.getMessageId() + ".status", 0);
    }

    @Test
    public void startPurchaseSendsTheMessageAndPollsItsStatus() throws Exception {
        Purchase purchase = purchase();
        // Waits for the worker so the send and the first status poll have finished.
        processor.worker.join();

        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("12345", sent.getDestinationAddress());
        // The sent text is the purchase message, a space, then "com.dorridex.finalcs".
        assertEquals("BUY GEMS com.dorridex.finalcs", sent.getText());
        // the poll found the purchase still pending
        assertEquals(0, updates);

        PurchaseInfoCallback callback = new PurchaseInfoCallback(new SmsPurchaseThread(processor, purchase));
        purchase.setStatus(2);
        // A purchase info callback with status 2 reports one update.
        callback.onPurchaseInfo(purchase);
        assertEquals(1, updates);
    }

    @Test
    public void incomingSmsSettlesThePendingPurchase() throws Exception {
        processor.registerReceivers();
        processor.registerReceivers();
        assertEquals(2, shadowOf(app).getRegisteredReceivers().size());

        Purchase paid = purchase();
        // The success keyword is found inside a longer message.
        receiveSms("Thanks, PAID OK");
        assertEquals(2, paid.getStatus());
        assertEquals(2, savedStatus(paid));
        assertEquals(1, updates);
        // A settled purchase leaves the pending list, so later SMS cannot change it.
        assertFalse(PaymentProcessor.pendingPurchases.contains(paid));

        Purchase confirming = purchase();
        confirming.confirmationMode = 1;
        // With confirmation mode 1, an SMS holding this keyword moves the purchase to status 1 and
        // keeps the message.
        confirming.confirmationKeyword = "REPLY YES";
        receiveSms("REPLY YES to confirm");
        assertEquals(1, confirming.getStatus());
        assertEquals("REPLY YES to confirm", confirming.getConfirmationMessage());

        new StoredBundle(app, "svc", "secret").save(new ServiceBundle(2));
        new OfflineBundle(app, "svc", "secret").save(new ServiceBundle(2));
        // The failure keyword fails the still-pending purchase. updates goes from 1 to 2, so the
        // confirmation step reported nothing. The stored and offline bundle files for "svc" are
        // removed as well.
        receiveSms("PAY FAILED");
        assertEquals(3, confirming.getStatus());
        assertEquals(3, savedStatus(confirming));
        assertEquals(2, updates);
        assertFalse(new File(app.getFilesDir(), "mp_stored_svc.properties").exists());
        assertFalse(new File(app.getFilesDir(), "mp_offline_svc.properties").exists());

        processor.unregisterReceivers();
        // Unregistering removes both receivers registered above.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void failedDeliveryFailsThePurchase() {
        processor.registerReceivers();
        Purchase purchase = purchase();
        Intent delivery = new Intent("com.fortumo.android.intent.MESSAGE_DELIVERY");
        // The message id in the extra links the delivery report to this purchase.
        delivery.putExtra("com.fortumo.android.extra.MESSAGE_ID", purchase.getMessageId());

        // The ordered broadcast's initial result code is RESULT_ERROR_RADIO_OFF, which a receiver
        // reads with getResultCode.
        app.sendOrderedBroadcast(delivery, null, null, null, SmsManager.RESULT_ERROR_RADIO_OFF, null, null);
        ShadowLooper.idleMainLooper();

        assertEquals(3, purchase.getStatus());
        assertEquals("SMS not sent - radio off", purchase.getErrorMessage());
        assertEquals(3, savedStatus(purchase));
        assertEquals(1, updates);
    }
}
