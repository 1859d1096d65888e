package com.netease.ntunisdk.paylib.net;

/**
 * 支付网络接口：PaymentConfig 可携带，策略经 httpClient() 取得
 */
public interface PaymentHttpClient {
}
