/*
 * Success value for PaymentCallback.onSuccess, built only through its two factories.
 */
package com.netease.ntunisdk.paylib.api;

/**
 * 支付成功信息
 */
public class PaymentResult {
    private final int code;
    private final String message;
    private final String detail;

    /**
     * The constructor takes any int, but only the two PaymentCode values ever reach it.
     */
    private PaymentResult(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    public static PaymentResult paymentSuccess(String detail) {
        // Message and detail are both set from the same string, so getMessage and getDetail return
        // equal values.
        return new PaymentResult(PaymentCode.PAYMENT_SUCCESS.getCode(), detail, detail);
    }

    public static PaymentResult paymentSuccessPending(String detail) {
        return new PaymentResult(PaymentCode.PAYMENT_SUCCESS_PENDING.getCode(), detail, detail);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        return "PaymentResult{code=" + code + ", message=" + message + ", detail=" + detail + "}";
    }
}
