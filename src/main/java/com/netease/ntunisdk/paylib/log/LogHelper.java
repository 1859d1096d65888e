/*
 * Sends all payment-library logs under one Android tag and puts the caller's tag in brackets at
 * the start of the message, so the output can be filtered by a single tag; the overloads without a
 * tag log the message bare.
 */
package com.netease.ntunisdk.paylib.log;

import android.util.Log;

/**
 * 支付库日志，统一加前缀
 */
public class LogHelper {
    private static final String TAG = "UniPaymentSDK";

    public static void d(String tag, String msg) {
        // Example: d("H5PayWebViewImpl", "x") logs "[H5PayWebViewImpl] x" under UniPaymentSDK.
        Log.d(TAG, "[" + tag + "] " + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, "[" + tag + "] " + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, "[" + tag + "] " + msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, "[" + tag + "] " + msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(TAG, "[" + tag + "] " + msg, t);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
