/*
 * Adds shared fields to each client log event and forwards it to the tracker configured in
 * UniPaymentSDK. init stores a copy of the common fields, and report parses an event, fills in
 * only the keys it lacks, logs it and passes the string to the tracker if one is set.
 */
package com.netease.ntunisdk.paylib.track;

import com.netease.ntunisdk.paylib.UniPaymentSDK;
import com.netease.ntunisdk.paylib.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * H5 收银台客户端日志：每条事件补上本次支付的公共字段，交给配置里的 PaymentTracker
 */
public class H5PaymentClientLog {
    private static final String TAG = "H5PaymentClientLog";

    private static volatile Map<String, Object> sUploadMap = new HashMap<>();

    public static void init(Map<String, Object> uploadMap) {
        // A copy is stored so later changes to the caller's map do not leak in, and null resets to
        // no common fields; the volatile field swaps the whole map at once.
        sUploadMap = uploadMap != null ? new HashMap<>(uploadMap) : new HashMap<String, Object>();
    }

    /**
     * @param event JSON 对象字符串；事件自身的字段优先于公共字段
     */
    public static void report(String event) {
        try {
            JSONObject json = new JSONObject(event);
            for (Map.Entry<String, Object> entry : sUploadMap.entrySet()) {
                // Example: the event {"a":1} with common fields a=2 and b=3 becomes {"a":1,"b":3}.
                if (!json.has(entry.getKey())) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            LogHelper.d(TAG, "report: " + json);
            PaymentTracker tracker = UniPaymentSDK.getInstance().getConfig().getTracker();
            if (tracker != null) {
                tracker.trackEvent(json.toString());
            }
        } catch (Exception e) {
            // Malformed JSON or a tracker exception is logged, and the event is dropped.
            LogHelper.e(TAG, "report error", e);
        }
    }
}
