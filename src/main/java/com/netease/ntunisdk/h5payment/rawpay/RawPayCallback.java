package com.netease.ntunisdk.h5payment.rawpay;

import org.json.JSONObject;

/**
 * 原始支付扩展接口的结果
 */
public interface RawPayCallback {
    /**
     * @param result 结果数据，无数据时为 null
     */
    void onFinish(String methodId, JSONObject result, int errorCode, String errorMsg);
}
