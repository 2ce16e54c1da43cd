/*
 * Holds a header and a body; the codec encodes these separately, header bytes first.
 */
package com.dorridex.lib.protocol;

/**
 * 定义网络协议的数据包结构
 */
public final class Packet {
    @FieldOrder(order = 1)
    public PacketHead head;
    @FieldOrder(order = 2)
    public Object message;

    // 未进行编码,用于传输过程中的重传计数.
    public int retryCount = 0;
}
