package com.netease.ntunisdk.ngplugin.common;

import android.util.Log;

/**
 * Log of the plugin module; debug lines only while debug is on.
 */
public class PluginLogger {
    private static volatile boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
