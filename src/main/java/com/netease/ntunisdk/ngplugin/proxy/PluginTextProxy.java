package com.netease.ntunisdk.ngplugin.proxy;

import android.content.Context;

/**
 * Texts of a plug-in: no dynamic text package is loaded here, so they come from the app's
 * resources.
 */
public class PluginTextProxy {
    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    public static String getString(Context context, int id, Object... args) {
        return context.getString(id, args);
    }
}
