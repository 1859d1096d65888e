/*
 * Holds the cashier preload url read from the pay config JSON.
 */
package com.netease.ntunisdk.h5payment.task.resp;

import org.json.JSONObject;

/**
 * 支付配置：收银台预加载地址
 */
public class PayConfigResp {
    public String mH5CashierPreloadUrl;

    public static PayConfigResp fromJson(JSONObject json) {
        PayConfigResp resp = new PayConfigResp();
        // optString yields an empty string, not null, when the key is missing.
        resp.mH5CashierPreloadUrl = json.optString("h5_cashier_preload_url");
        return resp;
    }

    @Override
    public String toString() {
        return "PayConfigResp{mH5CashierPreloadUrl=" + mH5CashierPreloadUrl + "}";
    }
}
