/*
 * Wire order is errorCode and errorMessage from BaseResponse, then policy, payChannel and payJson;
 * the PAY_POLICY constants are static and unannotated, so they are never encoded.
 */
package com.dorridex.lib.protocol;

/**
 * 支付策略回应
 */
@MessageCode(code = 200000)
public class PayPolicyResponse extends BaseResponse {
    /**
     * 免费使用版
     */
    public static final int PAY_POLICY_FREE = 1;
    /**
     * 商用版计费或测试
     */
    public static final int PAY_POLICY_NORMAL = 0;

    /**
     * 策略获取失败, 不能使用
     */
    public static final int PAY_POLICY_FAIL = 2;
    @FieldOrder(order = 10)
    public int policy = 0;
    @FieldOrder(order = 11)
    public int payChannel = 0;
    @FieldOrder(order = 12)
    public String payJson = "";

}
