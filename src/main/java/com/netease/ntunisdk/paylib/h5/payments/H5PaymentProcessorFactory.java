/*
 * Eagerly built singleton whose constructor fixes two processors, each mapping a method key to the
 * app package that handles it.
 */
package com.netease.ntunisdk.paylib.h5.payments;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按支付方式键取原生支付处理器
 */
public class H5PaymentProcessorFactory {
    private static final H5PaymentProcessorFactory sInstance = new H5PaymentProcessorFactory();

    private final Map<String, H5PaymentProcessor> processors = new LinkedHashMap<>();

    private H5PaymentProcessorFactory() {
        processors.put("alipay", new AppLinkPaymentProcessor("alipay", "com.eg.android.AlipayGphone"));
        processors.put("wxpay", new AppLinkPaymentProcessor("wxpay", "com.tencent.mm"));
    }

    public static H5PaymentProcessorFactory getInstance() {
        return sInstance;
    }

    public String[] getAllPaymentTypes() {
        // Keys come back in registration order, since the map is a LinkedHashMap.
        return processors.keySet().toArray(new String[0]);
    }

    public H5PaymentProcessor getProcessor(String methodKey) {
        // Returns null for an unknown key.
        return processors.get(methodKey);
    }
}
