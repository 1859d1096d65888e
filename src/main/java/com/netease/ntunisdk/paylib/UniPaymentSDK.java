/*
 * A single process-wide SDK turns each payment request into a call on the strategy for its type.
 * Strategies are built lazily from the current config and cached per type under the instance lock.
 * init swaps the config and empties the cache, so the next pay builds fresh strategies. release
 * calls release on every cached strategy and then empties the cache too.
 */
package com.netease.ntunisdk.paylib;

import android.content.Context;

import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentType;
import com.netease.ntunisdk.paylib.strategy.H5PayStrategy;
import com.netease.ntunisdk.paylib.strategy.PaymentStrategy;
import com.netease.ntunisdk.paylib.strategy.PreInitRegistry;

import java.util.EnumMap;
import java.util.Map;

/**
 * 支付 SDK 入口：按支付类型把请求交给对应的支付策略
 */
public class UniPaymentSDK {

    private static final UniPaymentSDK sInstance = new UniPaymentSDK();

    /**
     * 未调用 init 时使用默认配置
     */
    private PaymentConfig config = new PaymentConfig.Builder().build();
    private final Map<PaymentType, PaymentStrategy> strategies = new EnumMap<>(PaymentType.class);

    private UniPaymentSDK() {
    }

    public static UniPaymentSDK getInstance() {
        return sInstance;
    }

    public PaymentConfig getConfig() {
        return config;
    }

    /**
     * 进程级预备（各支付通道的静态预初始化）
     */
    public void preInit(Context context) {
        PreInitRegistry.preInitAll(context.getApplicationContext());
    }

    /**
     * 之后新建的策略使用新配置
     */
    public synchronized void init(PaymentConfig config) {
        if (config != null) {
            this.config = config;
            // Emptying the cache makes the next pay rebuild each strategy from the new config.
            strategies.clear();
        }
    }

    /**
     * A null request, a null type or a type without a strategy all end in onFailure with error
     * code 1003 and the detail "Unsupported payment request"; with a null callback the call simply
     * returns.
     */
    @SuppressWarnings("unchecked")
    public void pay(Context context, PaymentRequest<? extends PaymentRequest.Params> request, PaymentCallback callback) {
        PaymentStrategy strategy = request != null ? getStrategy(request.getType()) : null;
        if (strategy == null) {
            if (callback != null) {
                callback.onFailure(ErrorResult.requestParamsIsNull("Unsupported payment request"));
            }
            return;
        }
        strategy.pay(context, request, callback);
    }

    public synchronized void release() {
        for (PaymentStrategy strategy : strategies.values()) {
            strategy.release();
        }
        strategies.clear();
    }

    private synchronized PaymentStrategy getStrategy(PaymentType type) {
        if (type == null) {
            return null;
        }
        PaymentStrategy strategy = strategies.get(type);
        if (strategy == null) {
            strategy = createStrategy(type);
            // Only non-null strategies are cached, so an unsupported type goes through
            // createStrategy again on every call.
            if (strategy != null) {
                strategies.put(type, strategy);
            }
        }
        return strategy;
    }

    private PaymentStrategy createStrategy(PaymentType type) {
        switch (type) {
            case H5:
                return new H5PayStrategy(config);
            default:
                return null;
        }
    }
}
