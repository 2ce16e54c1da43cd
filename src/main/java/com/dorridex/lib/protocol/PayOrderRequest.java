/*
 * Billing request under code 100001, with its body encrypted by the MessageCode default. Fields go
 * out by order number, so the extend strings follow time despite the gap from 6 to 10. The two
 * status constants are static and unannotated, so they are never encoded.
 */
package com.dorridex.lib.protocol;

import com.dorridex.lib.interfaces.HQTerminalInfo;

/**
 * 计费请求
 */
@MessageCode(code = 100001)
public class PayOrderRequest {
    @FieldOrder(order = 0)
    public HQTerminalInfo terminalInfo;
    @FieldOrder(order = 1)
    public String orderId;
    @FieldOrder(order = 2)
    public int hqPayCode;
    @FieldOrder(order = 3)
    public int payChannelId;
    @FieldOrder(order = 4)
    public int amount;
    @FieldOrder(order = 5)
    public int status;
    /**
     * 计费时间
     */
    @FieldOrder(order = 6)
    public String time;

    @FieldOrder(order = 10)
    public String extend1;
    @FieldOrder(order = 11)
    public String extend2;
    @FieldOrder(order = 12)
    public String extend3;

    public static final int PAY_STATUS_SUCCESS = 1;
    public static final int PAY_STATUS_FAIL = 2;

}
