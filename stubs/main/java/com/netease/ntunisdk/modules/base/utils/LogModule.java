// Stand-in for the SDK modules' logger.
package com.netease.ntunisdk.modules.base.utils;

import android.util.Log;

public class LogModule {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
