package com.netease.ntunisdk.paylib.log;

/**
 * 支付日志接口：PaymentConfig 可携带，策略经 logger() 取得
 */
public interface PaymentLogger {
}
