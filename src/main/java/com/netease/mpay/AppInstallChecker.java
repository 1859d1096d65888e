/*
 * Checks whether the Alipay app is installed: the package manager throws NameNotFoundException for
 * a missing package, and that is reported as false.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstallChecker {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean isAlipayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
