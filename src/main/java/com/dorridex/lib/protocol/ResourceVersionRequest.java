/*
 * Request under code 100003 carrying the terminal info, the local resource version as a 4-byte
 * int, and three extension strings, sent empty when null.
 */
package com.dorridex.lib.protocol;

import com.dorridex.lib.interfaces.HQTerminalInfo;

/**
 * 资源列表请求
 */
@MessageCode(code = 100003)
public class ResourceVersionRequest {
    @FieldOrder(order = 0)
    public HQTerminalInfo terminalInfo;
    @FieldOrder(order = 1)
    public int localResVer;
    @FieldOrder(order = 2)
    public String extend1;
    @FieldOrder(order = 3)
    public String extend2;
    @FieldOrder(order = 4)
    public String extend3;

}
