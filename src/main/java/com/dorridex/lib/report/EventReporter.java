/*
 * Implements the reporting interface, but only the setup, resume and payment-result methods carry
 * behaviour. init prepares the shared Reporter singleton, and onResume keeps its context current.
 * The success and fail methods each build a PayOrderRequest from device, config and call data,
 * serialize it through ProtocolCodec with the debugMode flag, and pass the bytes to
 * Reporter.saveEvent. Both methods share the same field layout and differ only in status and
 * extend2.
 */
package com.dorridex.lib.report;

import android.content.Context;

import com.dorridex.lib.config.AppConfig;
import com.dorridex.lib.device.DeviceInfo;
import com.dorridex.lib.interfaces.HQIReporter;
import com.dorridex.lib.log.Logger;
import com.dorridex.lib.protocol.PayOrderRequest;
import com.dorridex.lib.protocol.ProtocolCodec;
import com.dorridex.lib.recorder.DbHelper;
import com.dorridex.lib.recorder.Reporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 事件上报实现类
 */
public final class EventReporter implements HQIReporter {
    @Override
    public final void init(Context context) {
        // The singleton gets its database helper and context before its SendThread is created.
        // recorder.new binds the thread to this same Reporter instance. inited is set last, after
        // the thread has already started.
        Reporter recorder = Reporter.getInstance();
        recorder.dbHelper = new DbHelper(context);
        recorder.context = context;
        recorder.sendThread = recorder.new SendThread();
        recorder.sendThread.start();
        recorder.inited = true;
    }

    @Override
    public final void onResume(Context context) {
        // Swaps the context held by the Reporter singleton for the one passed on resume, so later
        // Reporter work sees the latest context.
        Reporter.getInstance().context = context;
    }

    @Override
    public final void onPause(Context context) {
    }

    @Override
    public final void reportEvent(Context context, String levelNo, String eventName) {
    }

    @Override
    public final void reportPayBegin(Context context, String payId, int amount) {
    }

    @Override
    public final void reportPaySuccess(Context context, int payChannel, int hqPayCode, int amount, int payId) {
        // Any exception while building, serializing or saving is logged under the "base" tag and
        // stops here, so it never reaches the caller.
        try {
            PayOrderRequest request = new PayOrderRequest();
            request.terminalInfo = DeviceInfo.getInstance().terminalInfo;
            // Each call gets a fresh random UUID as order id, so reporting the same payment twice
            // yields two distinct records. The caller's payId goes separately into extend3 as
            // decimal text, for example 42 becomes "42".
            request.orderId = UUID.randomUUID().toString();
            request.hqPayCode = hqPayCode;
            request.payChannelId = payChannel;
            request.amount = amount;
            request.status = PayOrderRequest.PAY_STATUS_SUCCESS;
            request.extend1 = AppConfig.getInstance().extend1;
            // Left empty on success; the fail path stores the error message in this field instead.
            request.extend2 = "";
            request.extend3 = String.valueOf(payId);
            // Local time written as year, month, day, 24-hour hour, minute and second with no
            // separators, always 14 characters.
            request.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // The encoded request is handed to Reporter.saveEvent rather than being sent from this
            // method.
            Reporter.getInstance().saveEvent(ProtocolCodec.getInstance().serialize(request, AppConfig.getInstance().debugMode));
        } catch (Exception e) {
            Logger.errorException("base", e);
        }
    }

    @Override
    public final void reportPayFail(Context context, int payChannel, int hqPayCode, int amount, int payId, String errorMsg) {
        // Builds the same record as reportPaySuccess, except status is PAY_STATUS_FAIL and extend2
        // holds errorMsg exactly as passed, with no check.
        try {
            PayOrderRequest request = new PayOrderRequest();
            request.terminalInfo = DeviceInfo.getInstance().terminalInfo;
            request.orderId = UUID.randomUUID().toString();
            request.hqPayCode = hqPayCode;
            request.payChannelId = payChannel;
            request.amount = amount;
            request.status = PayOrderRequest.PAY_STATUS_FAIL;
            request.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            request.extend1 = AppConfig.getInstance().extend1;
            request.extend2 = errorMsg;
            request.extend3 = String.valueOf(payId);
            Reporter.getInstance().saveEvent(ProtocolCodec.getInstance().serialize(request, AppConfig.getInstance().debugMode));
        } catch (Exception e) {
            Logger.errorException("base", e);
        }
    }

    @Override
    public final void reportLevelBegin(Context context, int level) {
    }

    @Override
    public final void reportPassLevel(Context context, int level) {
    }

    @Override
    public final void reportFailLevel(Context context, int level, String reason) {
    }

    @Override
    public final void reportGainCoin(Context context, String coinType, String coinNote, int count, int pos) {
    }

    @Override
    public final void reportComsumeCoin(Context context, String coinType, String coinNote, int count, int pos) {
    }

    @Override
    public final void reportBuyItem(Context context, String itemType, String itemName, int count, String coinType, int coinCount, String buyStore) {
    }

    @Override
    public final void reportGetItem(Context context, String itemType, String itemName, int count, String getReason) {
    }

    @Override
    public final void reportComsumeItem(Context context, String itemType, String itemName, int count, String comsumeReason) {
    }

    @Override
    public final void reportPaySuccessInLevel(Context context, int level, int payChannel, int hqPayCode, int amount) {
    }

    @Override
    public final void reportGainCoinInLevel(Context context, String coinType, String coinNote, int count, int pos, int level) {
    }

    @Override
    public final void reportComsumeCoinInLevel(Context context, String coinType, String coinNote, int count, int pos, int level) {
    }

    @Override
    public final void reportBuyItemInLevel(Context context, String itemType, String itemName, int count, String coinType, int coinCount, String buyStore, int level) {
    }

    @Override
    public final void reportGetItemInLevel(Context context, String itemType, String itemName, int count, String getReason, int level) {
    }

    @Override
    public final void reportComsumeItemInLevel(Context context, String itemType, String itemName, int count, String comsumeReason, int level) {
    }
}
