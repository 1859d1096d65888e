package com.netease.mpay.widget;

import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.mpay.runtime.AppRuntime;

/**
 * Whether this device logs in by a code scanned with a phone: a device that is no phone itself
 * (no telephony: tablet, TV, PC).
 */
public class QrLoginChecker {
    public static boolean isSupported() {
        Context context = AppRuntime.getInstance().getContext();
        return context != null && !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
