/*
 * Static readers of device facts for the configuration request: OS name and version, screen size,
 * brand and model, an su check, locale, font scale and density dpi.
 */
package com.netease.mcount.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

/** The device fields of the configuration request. */
public class DeviceUtil2 {

    public static String getOs() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** "width*height" in pixels. */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1080 by 2340 screen in portrait gives "1080*2340"; the order follows the
        // current orientation.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** 1 when an su binary is found in the usual places, else 0. */
    public static int getRootState() {
        // Checks each directory in turn and returns at the first su found; it tests only that the
        // file exists, not that it runs.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) {
                return 1;
            }
        }
        return 0;
    }

    public static String getOsLanguage() {
        // Language code only, such as "en".
        return Locale.getDefault().getLanguage();
    }

    public static String getAppLanguage() {
        // The full locale string, including the country when one is set, such as "en_US".
        return Locale.getDefault().toString();
    }

    /** The app's font scale; getFontSize gives the system's. */
    public static String getFont(Context context) {
        return String.valueOf(context.getResources().getConfiguration().fontScale);
    }

    public static float getFontSize() {
        return Resources.getSystem().getConfiguration().fontScale;
    }

    public static int getDpi(Context context) {
        // The screen's density in dots per inch, such as 480.
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
