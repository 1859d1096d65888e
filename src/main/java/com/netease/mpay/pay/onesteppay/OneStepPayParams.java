package com.netease.mpay.pay.onesteppay;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web page's request to sign password-free pay: {"type": "alipay"|"epay", "payload": ...}.
 */
public class OneStepPayParams {
    public final String type;
    public final String payload;

    private OneStepPayParams(String type, String payload) {
        this.type = type;
        this.payload = payload;
    }

    /**
     * Null for empty or malformed input, or input without a type.
     */
    public static OneStepPayParams parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            String type = obj.optString("type");
            if (TextUtils.isEmpty(type)) {
                return null;
            }
            return new OneStepPayParams(type, obj.optString("payload"));
        } catch (JSONException e) {
            return null;
        }
    }
}
