package com.netease.mpay.widget;

import android.content.Context;

/**
 * The game the SDK runs in: its name is the app's label.
 */
public class GameInfo {
    public static String getGameName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
