package com.netease.ntunisdk.httpdns.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log of the HTTPDNS module; client-log entries are written as one JSON line each.
 */
public class LogUtil {
    private static final String TAG = "UniSDK_httpdns";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    // Key/value pairs, e.g. saveClientLog("step", "httpdns_done", "httpdns_code", "0")
    public static void saveClientLog(String... keyValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            try {
                json.put(keyValues[i], keyValues[i + 1]);
            } catch (JSONException e) {
                // a null key is skipped
            }
        }
        saveClientLog(json.toString());
    }

    public static void saveClientLog(String log) {
        Log.i(TAG + "_clientlog", String.valueOf(log));
    }
}
