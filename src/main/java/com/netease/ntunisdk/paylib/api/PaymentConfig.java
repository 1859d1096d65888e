/*
 * Immutable SDK settings made through Builder; UniPaymentSDK uses a default-built instance when
 * init is never called.
 */
package com.netease.ntunisdk.paylib.api;

import com.netease.ntunisdk.paylib.log.PaymentLogger;
import com.netease.ntunisdk.paylib.net.PaymentHttpClient;
import com.netease.ntunisdk.paylib.track.PaymentTracker;

/**
 * 支付 SDK 配置
 */
public class PaymentConfig {
    /**
     * 无调用方设置日志与网络实现，二者为 null
     */
    private final PaymentLogger logger = null;
    /**
     * This field and logger are final and set to null, so getLogger and getHttpClient return null
     * for every instance, and callers must handle that.
     */
    private final PaymentHttpClient httpClient = null;
    private final PaymentTracker tracker;
    private final boolean debugMode;

    private PaymentConfig(Builder builder) {
        // Only the tracker and the debug flag come from the builder; a tracker that was never set
        // stays null.
        tracker = builder.tracker;
        debugMode = builder.debugMode;
    }

    public PaymentLogger getLogger() {
        return logger;
    }

    public PaymentHttpClient getHttpClient() {
        return httpClient;
    }

    public PaymentTracker getTracker() {
        return tracker;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public static class Builder {
        private PaymentTracker tracker;
        private boolean debugMode = false;

        public Builder tracker(PaymentTracker tracker) {
            this.tracker = tracker;
            return this;
        }

        public PaymentConfig build() {
            return new PaymentConfig(this);
        }
    }
}
