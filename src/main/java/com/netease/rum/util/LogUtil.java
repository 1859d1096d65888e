/*
 * Passes messages straight to Android's Log with the caller's tag.
 */
package com.netease.rum.util;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
