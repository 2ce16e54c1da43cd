/*
 * Exercises the billing wrappers that native billing code calls on a started app: GooglePay
 * against BillingProcessor's static switches and records, FortumoPay's payment screen and how its
 * statuses are mapped, and FileUtil's asset reads. The shared callback turns each outcome into a
 * string in results, so one list comparison checks both the order and the content of the outcomes.
 */
package com.dorridex.easypay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.dorridex.TestApp;
import com.dorridex.easypay.fortumo.FortumoPay;
import com.dorridex.easypay.google.GooglePay;
import com.dorridex.finalcs.AppActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mp.PaymentResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The billing calls that native billing code makes, on the started app. */
@RunWith(RobolectricTestRunner.class)
public class EasyPayTest {

    /**
     * JUnit creates a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> results = new ArrayList<String>();

    /**
     * Successes record the userData passed to pay, while failures and cancels record the code;
     * this gives entries such as "success u2" and "fail 3".
     */
    private final PayInterface callback = new PayInterface() {
        public void onSuccessed(Activity context, int code, Object userData) {
            results.add("success " + userData);
        }

        public void onFailed(Activity context, int code, Object userData) {
            results.add("fail " + code);
        }

        public void onCancel(Activity context, int code, Object userData) {
            results.add("cancel " + code);
        }
    };

    /**
     * Builds the result data that FortumoPay reads: a billing status plus a fixed message id of
     * 11.
     */
    private static Intent paymentResult(int billingStatus) {
        Intent data = new Intent();
        data.putExtra(PaymentResponse.EXTRA_BILLING_STATUS, billingStatus);
        data.putExtra(PaymentResponse.EXTRA_MESSAGE_ID, 11L);
        return data;
    }

    @Test
    public void googlePayAnswersUnpaidUnlessTheProcessorIsMadeToPay() throws Exception {
        AppActivity app = TestApp.start();
        GooglePay.init(app, "key");
        shadowOf(Looper.getMainLooper()).idle();
        // Without setAnswerPaid(true), billing stays unsupported even after init and idle.
        assertFalse(GooglePay.billingSupported());

        assertFalse(GooglePay.pay(app, "gems", 1, callback, "u1"));
        // BILLING_UNAVAILABLE shows up as the "fail 3" entry that the later assertion expects.
        assertEquals(Arrays.asList("fail " + BillingProcessor.BILLING_UNAVAILABLE), results);

        // The switch is static and would leak into later tests, so the finally block resets it
        // even when an assertion fails.
        BillingProcessor.setAnswerPaid(true);
        try {
            assertTrue(GooglePay.pay(app, "gems", 1, callback, "u2"));
            // The product paid with 1 ends up in consumed and the one paid with 0 ends up in
            // owned, as the assertions below show.
            assertTrue(GooglePay.pay(app, "sword", 0, callback, "u3"));
        } finally {
            BillingProcessor.setAnswerPaid(false);
        }
        assertEquals(Arrays.asList("fail 3", "success u2", "success u3"), results);
        assertEquals(Arrays.asList("gems"), BillingProcessor.consumed);
        assertEquals(Arrays.asList("sword"), BillingProcessor.owned);

        // Request code 1 with empty data is not taken as a GooglePay result, so the call returns
        // false.
        assertFalse(GooglePay.onActivityResult(app, 1, Activity.RESULT_OK, new Intent()));
        GooglePay.onDestroy(app);
        // onDestroy must release the processor; released is the static flag that records this.
        assertTrue(BillingProcessor.released);
    }

    @Test
    public void fortumoPayStartsThePaymentScreenAndMapsItsResult() throws Exception {
        AppActivity app = TestApp.start();
        FortumoPay.init(app, "pay_icon");
        // Nothing happens until the result comes back: pay only starts the screen with request
        // code 100244.
        FortumoPay.pay(app, "svc", "secret", "Buy gems", "gems", 1, callback, "u");

        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(100244, started.requestCode);
        assertEquals("svc", started.intent.getStringExtra("serviceId"));
        assertEquals("gems", started.intent.getStringExtra("productName"));
        // The icon extra comes out as 0 for "pay_icon", not as the -1 default, so the init name
        // was turned into some value.
        assertEquals(0, started.intent.getIntExtra("icon", -1));

        // Traced one by one: 2 gives "success u", 3, 0 and 9 give "fail" with that status, and 1
        // leads to "fail 3".
        for (int status : new int[] { 2, 3, 0, 9, 1 }) {
            assertTrue(FortumoPay.onActivityResult(app, 100244, Activity.RESULT_OK, paymentResult(status)));
        }
        // A cancel with null data is still taken as FortumoPay's result and is recorded as "cancel
        // 0".
        assertTrue(FortumoPay.onActivityResult(app, 100244, Activity.RESULT_CANCELED, null));
        // Any other request code is not handled: the call returns false and adds no callback
        // entry.
        assertFalse(FortumoPay.onActivityResult(app, 7, Activity.RESULT_OK, paymentResult(2)));
        // pending (1) asks for the final status, which is unpaid
        assertEquals(Arrays.asList("success u", "fail 3", "fail 0", "fail 9", "fail 3", "cancel 0"), results);
    }

    @Test
    public void fileUtilReadsAnAssetOrGivesNull() throws Exception {
        AppActivity app = TestApp.start();
        // The expected bytes come from the file relative to the working directory, so the test
        // must run from the project root.
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/hqconfig.dat").toPath()),
                FileUtil.readDataFromAssets(app, "hqconfig.dat"));
        // A missing asset gives null instead of an exception.
        assertNull(FileUtil.readDataFromAssets(app, "missing.dat"));
    }
}
