/*
 * Element type of resource lists, decoded as a nested message: three zero-terminated strings, an
 * 8-byte size, then a 4-byte type.
 */
package com.dorridex.lib.protocol;

/**
 * 资源描述
 */
public final class ResourceFile {
    @FieldOrder(order = 2)
    public String serverPath;
    @FieldOrder(order = 3)
    public String localPath;
    @FieldOrder(order = 4)
    public String md5;
    @FieldOrder(order = 5)
    public long size;
    @FieldOrder(order = 6)
    public int type;
}
