/*
 * Writes info lines, and exceptions with their stack traces, to the Android log under the tag
 * "mcount".
 */
package com.netease.mcount.util;

import android.util.Log;

public class LogUtil2 {

    private static final String TAG = "mcount";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Exception e) {
        Log.w(TAG, "exception", e);
    }
}
