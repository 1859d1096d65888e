/*
 * Tags each outcome of one extension call with its methodId and forwards it to a single
 * RawPayCallback. All three entry points end in the same onFinish and differ only in whether
 * detail data is passed.
 */
package com.netease.ntunisdk.h5payment.rawpay;

import org.json.JSONObject;

/**
 * 把一次扩展调用的各种结局统一成 RawPayCallback.onFinish，并带上 methodId
 */
public class WrapperCallback {
    private final String methodId;
    private final RawPayCallback callback;

    /**
     * @param args 调用参数，结果中不回传
     */
    public WrapperCallback(String methodId, RawPayCallback callback, JSONObject args) {
        this.methodId = methodId;
        this.callback = callback;
    }

    /**
     * Carries no data, so result is null. A null callback silently drops every outcome.
     */
    public void onFinish(int code, String msg) {
        if (callback != null) {
            callback.onFinish(methodId, null, code, msg);
        }
    }

    public void onSuccess(JSONObject detail, int code, String msg) {
        if (callback != null) {
            callback.onFinish(methodId, detail, code, msg);
        }
    }

    public void onFailure(JSONObject detail, int code, String msg) {
        if (callback != null) {
            callback.onFinish(methodId, detail, code, msg);
        }
    }
}
