/*
 * Failure codes 1001 to 1004, kept apart from the success codes 0 and 1 of PaymentCode.
 */
package com.netease.ntunisdk.paylib.api;

/**
 * 支付错误码，与 PaymentCode 不重叠
 */
public enum ErrorCode {
    USER_CANCELED(1001),
    H5_LOAD_FAILED(1002),
    REQUEST_PARAMS_NULL(1003),
    UNKNOWN_ERROR(1004);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
