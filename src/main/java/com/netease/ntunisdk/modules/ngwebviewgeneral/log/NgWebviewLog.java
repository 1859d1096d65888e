/*
 * Thin wrapper over android.util.Log with one static debug flag. Only the d overloads check the
 * flag; i, w and e always log.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.log;

import android.util.Log;

/**
 * 网页模块日志，debug 日志仅在调试模式下输出
 */
public class NgWebviewLog {
    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String format, Object... args) {
        if (isDebug) {
            // String.format runs only when debug is on, so callers pay no formatting cost
            // otherwise, and a format/argument mismatch can throw only in debug.
            Log.d(tag, String.format(format, args));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
