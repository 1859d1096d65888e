/*
 * Success codes 0 and 1, which never collide with the failure codes 1001 to 1004.
 */
package com.netease.ntunisdk.paylib.api;

/**
 * 支付成功结果码
 */
public enum PaymentCode {
    PAYMENT_SUCCESS(0),
    /**
     * 用户从浏览器支付返回，结果待查询
     */
    PAYMENT_SUCCESS_PENDING(1);

    private final int code;

    PaymentCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
