/*
 * Failure value passed to PaymentCallback.onFailure. Each factory fixes an ErrorCode and a fixed
 * English message, so the caller supplies only the detail.
 */
package com.netease.ntunisdk.paylib.api;

/**
 * 支付错误信息
 */
public class ErrorResult {
    private final int code;
    private final String message;
    private final String detail;

    /**
     * Only the numeric code is stored, so the ErrorCode constant itself cannot be read back from
     * an instance.
     */
    private ErrorResult(ErrorCode errorCode, String message, String detail) {
        this.code = errorCode.getCode();
        this.message = message;
        this.detail = detail;
    }

    public static ErrorResult userCanceled() {
        // The only factory without a detail: getDetail returns null and toString prints
        // detail=null.
        return new ErrorResult(ErrorCode.USER_CANCELED, "user canceled", null);
    }

    public static ErrorResult h5LoadFailError(String detail) {
        return new ErrorResult(ErrorCode.H5_LOAD_FAILED, "h5 load failed", detail);
    }

    public static ErrorResult requestParamsIsNull(String detail) {
        return new ErrorResult(ErrorCode.REQUEST_PARAMS_NULL, "request params is null", detail);
    }

    public static ErrorResult unknownError(String detail) {
        return new ErrorResult(ErrorCode.UNKNOWN_ERROR, "unknown error", detail);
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
        return "ErrorResult{code=" + code + ", message=" + message + ", detail=" + detail + "}";
    }
}
