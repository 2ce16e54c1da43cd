/*
 * Tests the pay flow from the app's start: the pay policy is fetched from StubServers into
 * PayManager.m_payInfo, mircoPay runs under that policy, and each payment leaves a PayOrderRequest
 * that Reporter's SendThread sends on from the events table. The tests run with network, without
 * it and under a concurrent save. The helpers wait on the looper, the server's record list, the
 * table and the send thread's state together, so assertions run only once the flow has settled.
 */
package com.dorridex.lib.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorridex.TestApp;
import com.dorridex.finalcs.MMPay;
import com.dorridex.lib.interfaces.HQGameLib;
import com.dorridex.lib.interfaces.HQIPaymentChannel;
import com.dorridex.lib.interfaces.HQJniGameLib;
import com.dorridex.lib.protocol.PayOrderRequest;
import com.dorridex.lib.protocol.PayPolicyResponse;
import com.dorridex.lib.recorder.Reporter;
import com.dorridex.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pay policy, micro payment and payment records, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Channel 1000, hqPayCode 7 and amount 600 are passed through to the order; triggerId 3 comes
     * back as extend3 "3".
     */
    private static final String PAY_JSON = "{\"payChannelId\":1000,\"hqPayCode\":7,\"payCode\":\"30000\","
            + "\"itemName\":\"coins\",\"payAmount\":600,\"triggerId\":3}";

    private static void startWithPolicy(int policy) throws Exception {
        // The policy must be set before the start, and m_payInfo cleared, so that the wait ends
        // only when this start's policy has arrived.
        StubServers.payPolicy = policy;
        PayManager.getInstance().m_payInfo = null;
        TestApp.start();
        TestApp.runUntil(() -> PayManager.getInstance().m_payInfo != null);
    }

    private static PayOrderRequest payAndAwaitRecord(String json, int status) throws Exception {
        int before = StubServers.recorded.size();
        HQJniGameLib.mircoPay(json);
        // The wait holds until the status has left WAIT, a new order has reached the servers, the
        // table is empty (-1 keeps waiting) and SendThread is in TIMED_WAITING between rounds.
        TestApp.runUntil(() -> HQJniGameLib.getMircoPayStatus() != HQJniGameLib.MIRCOPAYMENT_STATUS_WAIT
                && StubServers.recorded.size() > before && storedEvents() == 0
                && Reporter.getInstance().sendThread.getState() == Thread.State.TIMED_WAITING);
        assertEquals(status, HQJniGameLib.getMircoPayStatus());
        // The most recently recorded order is taken to be this payment's.
        return StubServers.recorded.get(StubServers.recorded.size() - 1);
    }

    /** The rows in the events table; -1 when the SendThread closed the shared database meanwhile. */
    private static int storedEvents() {
        // The database is shared with SendThread, which may close it between calls; the cursor is
        // closed by try-with-resources.
        SQLiteDatabase db = Reporter.getInstance().dbHelper.getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM __hq_payment_", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } catch (IllegalStateException closed) {
            // -1 can never equal the 0 that payAndAwaitRecord waits for, so a closed database just
            // means waiting one more step.
            return -1;
        }
    }

    @Test
    public void normalPolicyPaysThroughMmPayAndRecordsTheFailure() throws Exception {
        startWithPolicy(PayPolicyResponse.PAY_POLICY_NORMAL);
        assertEquals(1000, PayManager.getInstance().m_payInfo.payChannel);
        assertEquals(1000, HQJniGameLib.getDefaultPayChannelId());

        PayOrderRequest order = payAndAwaitRecord(PAY_JSON, HQJniGameLib.MIRCOPAYMENT_STATUS_FAIL);

        // Under the normal policy the order goes to the channel registered for 1000, and its
        // failure shows this toast.
        assertEquals("pay failed : error", ShadowToast.getTextOfLatestToast());
        assertEquals(PayOrderRequest.PAY_STATUS_FAIL, order.status);
        assertEquals(7, order.hqPayCode);
        assertEquals(1000, order.payChannelId);
        assertEquals(600, order.amount);
        assertEquals("3", order.extend3);
        assertEquals("ext1", order.extend1);
        assertEquals("100861", order.terminalInfo.appId);
    }

    @Test
    public void freePolicySucceedsWithoutTheChannel() throws Exception {
        startWithPolicy(PayPolicyResponse.PAY_POLICY_FREE);
        // Clears toasts left by the start, so the null check below proves that the free policy
        // shows none.
        ShadowToast.reset();

        PayOrderRequest order = payAndAwaitRecord(PAY_JSON, HQJniGameLib.MIRCOPAYMENT_STATUS_SUCCESS);

        assertEquals(PayOrderRequest.PAY_STATUS_SUCCESS, order.status);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failPolicyRefusesThePayment() throws Exception {
        startWithPolicy(PayPolicyResponse.PAY_POLICY_FAIL);

        PayOrderRequest order = payAndAwaitRecord(PAY_JSON, HQJniGameLib.MIRCOPAYMENT_STATUS_FAIL);

        assertEquals("无法完成支付", ShadowToast.getTextOfLatestToast());
        // The refusal reason ends up in extend2 of the recorded order.
        assertEquals("[HQ] pay policy is fail", order.extend2);
    }

    @Test
    public void unknownChannelAndMalformedJsonFail() throws Exception {
        startWithPolicy(PayPolicyResponse.PAY_POLICY_NORMAL);

        // Only ":1000" is replaced: ":600" does not match, so just payChannelId becomes 5.
        PayOrderRequest order = payAndAwaitRecord(PAY_JSON.replace(":1000", ":5"), HQJniGameLib.MIRCOPAYMENT_STATUS_FAIL);
        assertEquals("[HQ] pay channel 5 not found", order.extend2);

        // hqPayCode is not a number: the channel id read before it still leads to MMPay
        order = payAndAwaitRecord("{\"payChannelId\":1000,\"hqPayCode\":\"x\"}", HQJniGameLib.MIRCOPAYMENT_STATUS_FAIL);
        assertEquals(1000, order.payChannelId);
        // hqPayCode could not be read, so it stays at 0.
        assertEquals(0, order.hqPayCode);
        assertEquals("pay failed : error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void duplicateChannelIsRefused() throws Exception {
        startWithPolicy(PayPolicyResponse.PAY_POLICY_NORMAL);
        // Keeps the instance registered at the start so that it can be compared after a second
        // registration.
        HQIPaymentChannel first = PayManager.getInstance().m_channels.get(1000);

        HQGameLib.getInstance().setMircoPayChannel(TestApp.start(), new HQIPaymentChannel[] { new MMPay() });

        // A second channel for id 1000 is refused, and the first registration stays.
        assertSame(first, PayManager.getInstance().m_channels.get(1000));
    }

    @Test
    public void withoutNetworkNoPolicyIsAskedAndRecordsStay() throws Exception {
        // With no network the start asks for no policy, so m_payInfo stays null.
        TestApp.networkOff();
        PayManager.getInstance().m_payInfo = null;
        TestApp.start();
        int before = StubServers.recorded.size();

        HQJniGameLib.mircoPay(PAY_JSON);
        TestApp.runUntil(() -> HQJniGameLib.getMircoPayStatus() == HQJniGameLib.MIRCOPAYMENT_STATUS_FAIL);
        // The extra second gives SendThread time to act, so the unchanged server count shows that
        // it really held the order back.
        Thread.sleep(1000);

        assertTrue(PayManager.getInstance().m_channels.containsKey(1000));
        assertNull(PayManager.getInstance().m_payInfo);
        // The failed order stays as the table's one row.
        assertEquals(1, storedEvents());
        assertEquals(before, StubServers.recorded.size());
    }

    @Test
    public void eventsSavedOnTwoThreadsAreAllStored() throws Exception {
        TestApp.networkOff();
        TestApp.start();
        // Two threads each save 50 events at the same time; 100 rows shows that no save was lost.
        Runnable save = () -> {
            for (int i = 0; i < 50; i++) {
                Reporter.getInstance().saveEvent(new byte[] { 1 });
            }
        };
        Thread first = new Thread(save);
        Thread second = new Thread(save);

        first.start();
        second.start();
        first.join();
        second.join();

        assertEquals(100, storedEvents());
        // these are no pay orders: the following tests' SendThread must not find them
        Reporter.getInstance().dbHelper.getWritableDatabase().delete("__hq_payment_", null, null);
    }
}
