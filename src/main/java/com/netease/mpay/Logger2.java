/*
 * Thin wrappers over android.util.Log under the tag NeteaseMpay; paired names such as d and debug,
 * or logException and error, log identically.
 */
package com.netease.mpay;

import android.util.Log;

/**
 * Log output of the account SDK, under one tag.
 */
public class Logger2 {
    private static final String TAG = "NeteaseMpay";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(Throwable e) {
        // The message is the throwable's toString, or "null" for a null throwable, with the stack
        // trace logged alongside.
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logException(Exception e) {
        error(e);
    }
}
