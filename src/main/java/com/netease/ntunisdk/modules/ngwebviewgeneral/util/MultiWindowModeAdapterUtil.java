/*
 * Reports whether the activity is in multi-window mode, which the platform offers from Android N;
 * older versions and a null activity give false.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.app.Activity;
import android.os.Build;

/**
 * 分屏模式适配：分屏时不显示刘海黑边
 */
public class MultiWindowModeAdapterUtil {
    public static boolean isCloseBlackBorderOfMultiWindow(Activity activity, boolean isLandscape) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity != null && activity.isInMultiWindowMode();
    }
}
