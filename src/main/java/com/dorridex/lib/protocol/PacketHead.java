/*
 * Fixed-size header: in order its fields take 1+4+1+2+8+8+4 = 28 bytes, and length holds the
 * body's byte count after any encryption.
 */
package com.dorridex.lib.protocol;

/**
 * 数据包的包头
 */
public class PacketHead {
    @FieldOrder(order = 1)
    public byte version;
    @FieldOrder(order = 2)
    public int length;
    @FieldOrder(order = 3)
    public byte type;
    @FieldOrder(order = 4)
    public short reserved;
    @FieldOrder(order = 5)
    public long firstTransaction;
    @FieldOrder(order = 6)
    public long secondTransaction;
    @FieldOrder(order = 7)
    public int code;
}
