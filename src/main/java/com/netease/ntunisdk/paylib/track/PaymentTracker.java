/*
 * Receives each tracking event as a JSON string.
 */
package com.netease.ntunisdk.paylib.track;

/**
 * 支付埋点接口
 */
public interface PaymentTracker {
    void trackEvent(String event);
}
