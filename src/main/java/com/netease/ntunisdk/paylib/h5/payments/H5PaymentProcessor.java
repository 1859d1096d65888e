package com.netease.ntunisdk.paylib.h5.payments;

import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;

/**
 * 收银台页面调起的一种原生支付方式
 */
public interface H5PaymentProcessor {
    /**
     * @return true 表示环境有误（如支付应用未安装），页面收到 result 0
     */
    boolean checkPaymentEnvironment(UniH5PayActivity activity);

    /**
     * 调起支付，结果经 H5PaymentCallback.notifyPaymentResult 回给页面
     */
    void processPay(UniH5PayActivity activity, String payUrl, String methodParams, String callbackId);
}
