/*
 * Response under code 200003; after the BaseResponse fields, resList goes out as a count followed
 * by each ResourceFile encoded as a nested message.
 */
package com.dorridex.lib.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源列表回应
 */
@MessageCode(code = 200003)
public class ResourceVersionResponse extends BaseResponse {
    @FieldOrder(order = 11)
    public int resVer = 0;
    // 服务器地址
    @FieldOrder(order = 12)
    public String resUrl = "";
    // 文件列表
    @FieldOrder(order = 13)
    public List<ResourceFile> resList = new ArrayList<ResourceFile>();

}
