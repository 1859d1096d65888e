/*
 * Reads the app's declared targetSdkVersion from its ApplicationInfo.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.device;

import android.content.Context;

/**
 * 设备与应用信息
 */
public class DeviceUtil {
    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
