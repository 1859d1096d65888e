/*
 * Defines the contract each payment type implements: pay takes a context, a typed request and a
 * result callback, alongside getVersion and release.
 */
package com.netease.ntunisdk.paylib.strategy;

import android.content.Context;

import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentRequest;

/**
 * 支付策略：一种支付类型一个实现
 */
public interface PaymentStrategy<T extends PaymentRequest.Params> {
    void pay(Context context, PaymentRequest<T> request, PaymentCallback callback);

    String getVersion();

    void release();
}
