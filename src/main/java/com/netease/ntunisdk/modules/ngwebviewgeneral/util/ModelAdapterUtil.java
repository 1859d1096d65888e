/*
 * Flags emulators from the build fingerprint and hardware name. init must run before
 * isProblemDeviceOrMulator, which otherwise reports false.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.os.Build;

import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;

/**
 * 机型适配：模拟器等旋转后需按固定尺寸重新布局的设备
 */
public class ModelAdapterUtil {
    private static boolean isProblemDevice;

    public static void init(WebViewConfig config) {
        // String.valueOf keeps a null build field from throwing; it becomes "null", which matches
        // none of the checks.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String hardware = String.valueOf(Build.HARDWARE);
        isProblemDevice = fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || hardware.contains("goldfish") || hardware.contains("ranchu");
    }

    public static boolean isProblemDeviceOrMulator() {
        return isProblemDevice;
    }
}
