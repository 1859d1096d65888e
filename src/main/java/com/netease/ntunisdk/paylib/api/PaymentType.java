/*
 * H5 is the only type, and UniPaymentSDK maps it to H5PayStrategy.
 */
package com.netease.ntunisdk.paylib.api;

/**
 * 支付类型
 */
public enum PaymentType {
    H5
}
