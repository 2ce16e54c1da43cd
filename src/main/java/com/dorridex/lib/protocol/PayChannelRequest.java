/*
 * Request under code 100000: the terminal info, then a 4-byte count and that many 4-byte channel
 * ids (count 0 if the list is null), then three zero-terminated strings.
 */
package com.dorridex.lib.protocol;

import com.dorridex.lib.interfaces.HQTerminalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求支持的支付渠道
 */
@MessageCode(code = 100000)
public class PayChannelRequest {
    @FieldOrder(order = 0)
    public HQTerminalInfo terminalInfo;
    @FieldOrder(order = 1)
    public List<Integer> payChannelId = new ArrayList<Integer>();
    @FieldOrder(order = 2)
    public String extend1;
    @FieldOrder(order = 3)
    public String extend2;
    @FieldOrder(order = 4)
    public String extend3;

}
