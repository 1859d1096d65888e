/*
 * Base for payment strategies: it stores the PaymentConfig given at construction and exposes its
 * logger, HTTP client, tracker and debug flag through thin accessors. Subclasses such as
 * H5PayStrategy read these shared settings without keeping their own copy.
 */
package com.netease.ntunisdk.paylib.strategy;

import android.content.Context;

import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.log.PaymentLogger;
import com.netease.ntunisdk.paylib.net.PaymentHttpClient;
import com.netease.ntunisdk.paylib.track.PaymentTracker;

/**
 * 支付策略包装类
 */
public abstract class PaymentStrategyWrapper<T extends PaymentRequest.Params> implements PaymentStrategy<T> {

    private PaymentConfig config;

    public PaymentStrategyWrapper(PaymentConfig config) {
        this.config = config;
    }

    public PaymentConfig getConfig() {
        return config;
    }

    /**
     * 静态预初始化钩子：支付通道策略可声明同名静态方法做进程级预备。
     * 默认空实现。由 {@link com.netease.ntunisdk.paylib.strategy.PreInitRegistry#preInitAll(android.content.Context)}
     * 通过反射调用。
     */
    public static void doStaticPreInit(Context appCtx) {
        // no-op by default
    }

    /**
     * Each accessor reads config on every call, so a null config given to the constructor fails
     * only here, on first use.
     */
    public PaymentLogger logger() {
        return config.getLogger();
    }

    public PaymentHttpClient httpClient() {
        return config.getHttpClient();
    }

    public PaymentTracker tracker() {
        return config.getTracker();
    }

    public boolean isDebug() {
        return config.isDebugMode();
    }
}
