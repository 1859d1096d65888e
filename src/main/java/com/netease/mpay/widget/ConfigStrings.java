package com.netease.mpay.widget;

import android.content.Context;

import com.netease.mpay.runtime.AppRuntime;

/**
 * Texts the app may set by resource name (the key in lower case); otherwise the default.
 */
public class ConfigStrings {
    public static String get(String key, String defaultValue) {
        Context context = AppRuntime.getInstance().getContext();
        if (context == null) {
            return defaultValue;
        }
        int id = context.getResources().getIdentifier(key.toLowerCase(), "string", context.getPackageName());
        return id == 0 ? defaultValue : context.getString(id);
    }
}
