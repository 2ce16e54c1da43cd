package com.dorridex.lib.protocol;

/**
 * base response class, all response message should base on this class.
 */
public class BaseResponse {
    /**
     * Orders 0 and 1 put these before every subclass field shown, whose orders start at 10.
     */
    @FieldOrder(order = 0)
    public int errorCode;

    @FieldOrder(order = 1)
    private String errorMessage;
}
