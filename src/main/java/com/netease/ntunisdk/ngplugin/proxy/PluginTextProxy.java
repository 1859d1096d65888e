package com.netease.ntunisdk.ngplugin.proxy;

import android.content.Context;

/**
 * Texts by id; with no text plugin loaded they come from the app's own resources.
 */
public class PluginTextProxy {

    public static String getString(Context context, int textId) {
        return context.getString(textId);
    }

    public static String getString(Context context, int textId, Object... args) {
        return context.getString(textId, args);
    }
}
