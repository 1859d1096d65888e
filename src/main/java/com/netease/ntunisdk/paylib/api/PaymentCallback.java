/*
 * Receives the outcome of UniPaymentSDK.pay as either a success or a failure.
 */
package com.netease.ntunisdk.paylib.api;

/**
 * 支付结果回调
 */
public interface PaymentCallback {
    void onSuccess(PaymentResult result);

    void onFailure(ErrorResult result);
}
