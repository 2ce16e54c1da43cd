/*
 * Round-trips protocol messages through the ProtocolCodec singleton: requests that carry terminal
 * info, responses with inherited fields and lists, and input that must decode to null. The tests
 * cover null strings, non-ASCII text, values beyond int range, short or cut buffers and an unknown
 * message code.
 */
package com.dorridex.lib.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorridex.lib.interfaces.HQTerminalInfo;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolCodecTest {

    /**
     * getInstance gives one codec that all tests share.
     */
    private final ProtocolCodec codec = ProtocolCodec.getInstance();

    @BeforeClass
    public static void loadNativeSide() {
        // The native library is loaded once, before the first test of this class.
        System.loadLibrary("future");
    }

    /**
     * Serializes and deserializes with the same false flag over the full length, so any loss comes
     * from the codec itself.
     */
    private Object roundTrip(Object message) throws Exception {
        byte[] data = codec.serialize(message, false);
        return codec.deserialize(data, data.length, false);
    }

    private static HQTerminalInfo terminal() {
        HQTerminalInfo info = new HQTerminalInfo();
        info.uuid = "u-1";
        info.sdkVer = 35;
        info.appId = "100861";
        // A non-ASCII channel checks that multibyte strings survive.
        info.channelId = "渠道";
        return info;
    }

    @Test
    public void requestsRoundTripWithNestedTerminalInfo() throws Exception {
        PayChannelRequest channels = new PayChannelRequest();
        channels.terminalInfo = terminal();
        channels.payChannelId.addAll(Arrays.asList(1000, 1001));
        channels.extend1 = null;
        PayChannelRequest channelsBack = (PayChannelRequest) roundTrip(channels);
        assertEquals(Arrays.asList(1000, 1001), channelsBack.payChannelId);
        assertEquals("渠道", channelsBack.terminalInfo.channelId);
        assertEquals(35, channelsBack.terminalInfo.sdkVer);
        // A null string comes back as "", and the never-set imei comes back as "" too.
        assertEquals("", channelsBack.extend1);
        assertEquals("", channelsBack.terminalInfo.imei);

        PayOrderRequest order = new PayOrderRequest();
        order.terminalInfo = terminal();
        order.orderId = "o-1";
        order.hqPayCode = 7;
        order.amount = 600;
        order.status = PayOrderRequest.PAY_STATUS_FAIL;
        order.extend3 = "3";
        PayOrderRequest orderBack = (PayOrderRequest) roundTrip(order);
        assertEquals("o-1", orderBack.orderId);
        assertEquals(7, orderBack.hqPayCode);
        assertEquals(600, orderBack.amount);
        // PAY_STATUS_FAIL comes back as 2.
        assertEquals(2, orderBack.status);
        assertEquals("3", orderBack.extend3);
        assertEquals("u-1", orderBack.terminalInfo.uuid);

        ResourceVersionRequest version = new ResourceVersionRequest();
        version.terminalInfo = terminal();
        version.localResVer = 4;
        assertEquals(4, ((ResourceVersionRequest) roundTrip(version)).localResVer);
    }

    @Test
    public void responsesRoundTripWithInheritedAndListFields() throws Exception {
        PayPolicyResponse policy = new PayPolicyResponse();
        policy.errorCode = 3;
        policy.policy = PayPolicyResponse.PAY_POLICY_FREE;
        policy.payChannel = 1000;
        policy.payJson = "{}";
        PayPolicyResponse policyBack = (PayPolicyResponse) roundTrip(policy);
        assertEquals(3, policyBack.errorCode);
        // PAY_POLICY_FREE comes back as 1, and errorCode is kept even though it is inherited.
        assertEquals(1, policyBack.policy);
        assertEquals(1000, policyBack.payChannel);
        assertEquals("{}", policyBack.payJson);

        PayOrderResponse orderBack = (PayOrderResponse) roundTrip(new PayOrderResponse());
        assertEquals(0, orderBack.errorCode);

        ResourceVersionResponse resources = new ResourceVersionResponse();
        resources.resVer = 2;
        resources.resUrl = "http://resource-server.example:9999/res";
        for (int i = 0; i < 2; i++) {
            ResourceFile file = new ResourceFile();
            file.serverPath = "s" + i;
            file.localPath = "l" + i;
            file.md5 = "02d94304f46d056a551a9ccc12ced6b8";
            // 5000000000 is beyond the int range, so these sizes prove that the field survives as
            // 64 bits.
            file.size = 5000000000L + i;
            file.type = i;
            resources.resList.add(file);
        }
        ResourceVersionResponse back = (ResourceVersionResponse) roundTrip(resources);
        assertEquals(2, back.resVer);
        assertEquals(resources.resUrl, back.resUrl);
        assertEquals(2, back.resList.size());
        assertEquals("l1", back.resList.get(1).localPath);
        assertEquals("02d94304f46d056a551a9ccc12ced6b8", back.resList.get(1).md5);
        assertEquals(5000000001L, back.resList.get(1).size);
        assertEquals(1, back.resList.get(1).type);
    }

    @Test
    public void shortBufferTruncatedBodyAndUnknownCodeGiveNull() throws Exception {
        byte[] data = codec.serialize(new PayOrderResponse(), false);
        // A length one short of the head gives null instead of an exception.
        assertNull(codec.deserialize(data, ProtocolCodec.PROTOCOL_HEAD_LENGTH - 1, false));

        // a body shorter than its head's length: the last string would be cut to "{"
        PayPolicyResponse policy = new PayPolicyResponse();
        policy.payJson = "{}";
        byte[] policyData = codec.serialize(policy, false);
        // Cutting 2 bytes leaves the body shorter than its head states, which must give null
        // rather than a shortened string.
        assertNull(codec.deserialize(policyData, policyData.length - 2, false));

        // the head's code is its last 4 bytes
        data[24] = 1;
        // Bytes 24 to 27 get 1, 0, 0, 0, a code the codec does not recognize, so deserialize gives
        // null.
        data[25] = 0;
        data[26] = 0;
        data[27] = 0;
        assertNull(codec.deserialize(data, data.length, false));
    }
}
