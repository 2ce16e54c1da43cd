package com.dorridex.lib.protocol;

/**
 * 计费回应
 */
@MessageCode(code = 200001)
public class PayOrderResponse extends BaseResponse {

}
