/*
 * Tells whether a package is installed by asking the PackageManager for its info.
 */
package com.netease.ntunisdk.paylib.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 设备配置查询
 */
public class ConfigUtil {

    public static boolean hasPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is how a missing package shows up here, so it maps to false.
            return false;
        }
    }
}
