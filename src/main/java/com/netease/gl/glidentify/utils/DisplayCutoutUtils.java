/*
 * Estimates how many pixels a display cutout takes by probing vendor-specific signals in a fixed
 * order: the OPPO manufacturer string plus a package-manager feature, a reflective FtFeature call
 * for vivo, the reflective HwNotchSizeUtil for Huawei, and a system property plus dimen resources
 * for Xiaomi. getDisplayCutoutHeight returns the result of the first vendor whose probe succeeds,
 * and getDisplayCutoutHeightWithOfficial adds two fallbacks that read cutout insets from a view's
 * root window insets. Each probe catches its own exceptions and reports false or 0, so a missing
 * hidden class or method reads as no cutout instead of a crash. Apart from the static constants,
 * no state is shared.
 */
package com.netease.gl.glidentify.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DisplayCutoutUtils {

    public static final int NOTCH_IN_SCREEN_VIVO = 32;
    public static final int ROUNDED_IN_SCREEN_VIVO = 8;
    public static final int OPPO_CUT_OUT_HEIGHT = 80;

    /**
     * Computed once, when the class initializes, by passing 27 to ScreenUtil.dip2px.
     */
    public static final int VIVO_CUT_OUT_HEIGHT;

    static {
        VIVO_CUT_OUT_HEIGHT = ScreenUtil.dip2px(27.0F);
    }

    /**
     * The first probe that matches decides the result, so OPPO is checked before vivo, Huawei and
     * Xiaomi. Returns 0 when no probe matches or when a probe throws past its own handlers.
     */
    public static int getDisplayCutoutHeight(Context context) {
        try {
            if (isHasOppoDisplayCutout(context)) {
                return OPPO_CUT_OUT_HEIGHT;
            }
            if (isHasVivoDisplayCutout(context)) {
                return VIVO_CUT_OUT_HEIGHT;
            }
            if (isHasHuaweiDisplayCutout(context)) {
                return getHuweiDisplayCutoutHeight(context);
            }
            if (isHasXiaomiDisplayCutout(context)) {
                return getXiaomiDisplayCutoutHeight(context);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A result of 0 triggers each fallback in turn. Suppose the vendor probes all fail but the
     * framework cutout string is non-empty: the insets are read through reflection. If that still
     * gives 0 and the API level is 28 or higher, the platform safe top inset is used. A null
     * decorView skips both inset reads, and any exception returns 0 without logging.
     */
    public static int getDisplayCutoutHeightWithOfficial(Context context,View decorView) {
        try {
            int result = getDisplayCutoutHeight(context);
            if (result == 0 && isHasSamsungDisplayCutout(context)) {
                result = getSamsungDisplayCutoutHeight(decorView);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && result == 0) {
                // getRootWindowInsets returns null while the view is not attached, so every link
                // in the chain is checked before use.
                if (decorView != null && decorView.getRootWindowInsets() != null
                        && decorView.getRootWindowInsets().getDisplayCutout() != null) {
                    result = decorView.getRootWindowInsets().getDisplayCutout().getSafeInsetTop();
                }
            }
            return result;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Uses the same chain as getDisplayCutoutHeight but without the Xiaomi step, so a Xiaomi
     * device gets 0 here.
     */
    public static int getDisplayCutoutHeightForEditWebtoon(Context context) {
        try {
            if (isHasOppoDisplayCutout(context)) {
                return OPPO_CUT_OUT_HEIGHT;
            }
            if (isHasVivoDisplayCutout(context)) {
                return VIVO_CUT_OUT_HEIGHT;
            }
            if (isHasHuaweiDisplayCutout(context)) {
                return getHuweiDisplayCutoutHeight(context);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The manufacturer must equal OPPO (ignoring case) and the feature must be reported. TargetApi
     * only silences lint and adds no runtime version check.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static boolean isHasOppoDisplayCutout(Context context) {
        String MANUFACTURER;
        try {
            MANUFACTURER = Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
            MANUFACTURER = "";
        }
        return !TextUtils.isEmpty(MANUFACTURER) && MANUFACTURER.equalsIgnoreCase("OPPO")
                && context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * The FtFeature lookup runs even on other manufacturers, where loadClass throws, the exception
     * is logged, and false is returned.
     */
    public static boolean isHasVivoDisplayCutout(Context context) {
        boolean result = false;
        try {
            boolean isVIVO = false;
            String MANUFACTURER = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(MANUFACTURER) && MANUFACTURER.equalsIgnoreCase("vivo")) {
                isVIVO = true;
            }

            Class<?> ftFeature = null;
            ClassLoader classLoader = context.getClassLoader();
            ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // isFeatureSupport is called with the Class object as receiver, which works for a
            // static method, and NOTCH_IN_SCREEN_VIVO as the argument.
            result = (boolean) get.invoke(ftFeature, NOTCH_IN_SCREEN_VIVO);

            // True only when the manufacturer is vivo and the feature call returned true.
            return isVIVO && result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * The inner catch logs Exceptions; the outer catch swallows Errors such as a failed class
     * link, leaving result false.
     */
    public static boolean isHasHuaweiDisplayCutout(Context context) {
        boolean result = false;
        try {
            try {
                Class<?> HwNotchSizeUtil = null;
                ClassLoader classLoader = context.getClassLoader();
                HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                result = (boolean) get.invoke(HwNotchSizeUtil);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable ignore) {
        }
        return result;
    }

    /**
     * Starts as {0, 0}. A successful call replaces it with whatever array getNotchSize returns,
     * which callers must still check for null and length.
     */
    public static int[] getHuaweiDisplayCutoutSize(Context context) {
        int ret[] = new int[]{0, 0};
        try {
            try {
                Class<?> hwNotchSizeUtil = null;
                ClassLoader classLoader = context.getClassLoader();
                hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = hwNotchSizeUtil.getMethod("getNotchSize");
                ret = (int[]) get.invoke(hwNotchSizeUtil);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable ignore) {
        }
        return ret;
    }

    /**
     * The height is index 1 of a two-element size array. For example {100, 80} gives 80, while
     * null or any other length gives 0.
     */
    public static int getHuweiDisplayCutoutHeight(Context context) {
        int result = 0;
        try {
            int[] siza = getHuaweiDisplayCutoutSize(context);
            if (siza != null && siza.length == 2) {
                result = siza[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Needs the Xiaomi manufacturer and ro.miui.notch equal to 1. A missing property or a failed
     * reflective read gives 0 from getInt, which counts as no notch.
     */
    public static boolean isHasXiaomiDisplayCutout(Context context) {
        try {
            boolean result = false;
            try {
                String MANUFACTURER = Build.MANUFACTURER;
                if (!TextUtils.isEmpty(MANUFACTURER) && MANUFACTURER.equalsIgnoreCase("Xiaomi") && getInt("ro.miui.notch", context) == 1) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        } catch (Throwable ignore) {
            return false;
        }

    }

    /**
     * getIdentifier returns 0 for an unknown name, hence the resourceId > 0 guards. If
     * notch_height is absent or 0, the status bar height is used instead: with a 24dp status bar
     * at density 3.0 the result is 72.
     */
    public static int getXiaomiDisplayCutoutHeight(Context context) {
        int resultHeight = 0;
        try {
            int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                resultHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
            if (resultHeight == 0) {
                resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    resultHeight = context.getResources().getDimensionPixelSize(resourceId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultHeight;
    }

    // Reads an integer system property through the hidden SystemProperties class
    public static int getInt(String key, Context context) {
        int result = 0;

        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getInt", String.class, Integer.TYPE);
            // The default of 0 makes a missing key return 0.
            result = (Integer) get.invoke(SystemProperties, new String(key), new Integer(0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Checks no manufacturer: any device whose framework defines a non-empty
     * config_mainBuiltInDisplayCutout string returns true.
     */
    public static boolean isHasSamsungDisplayCutout(Context context) {
        boolean result = false;
        try {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = resources.getString(resourceId);
            }
            if (spec != null && !TextUtils.isEmpty(spec)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Reaches the cutout through reflection and returns the first non-zero safe inset, in the
     * order top, bottom, left, right. For example, top 0, bottom 0 and left 96 return 96. A null
     * cutout makes getClass throw, which is caught, so the method returns 0.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static int getSamsungDisplayCutoutHeight(View decorView) {
        try {
            if (decorView != null && decorView.getRootWindowInsets() != null) {
                WindowInsets wi = decorView.getRootWindowInsets();
                Method getDisplayCutout = WindowInsets.class.getDeclaredMethod("getDisplayCutout");
                Object displayCutout = getDisplayCutout.invoke(wi);
                Rect safeInsets = new Rect();
                List<Rect> mBoundingRects = new ArrayList<>();
                Class cls = displayCutout.getClass();
                int safeInsetTop = (int) cls.getDeclaredMethod("getSafeInsetTop").invoke(displayCutout);
                int safeInsetBottom = (int) cls.getDeclaredMethod("getSafeInsetBottom").invoke(displayCutout);
                int safeInsetLeft = (int) cls.getDeclaredMethod("getSafeInsetLeft").invoke(displayCutout);
                int safeInsetRight = (int) cls.getDeclaredMethod("getSafeInsetRight").invoke(displayCutout);
                safeInsets.set(safeInsetLeft, safeInsetTop, safeInsetRight, safeInsetBottom);
                mBoundingRects.addAll((List<Rect>) cls.getDeclaredMethod("getBoundingRects").invoke(displayCutout));
                if (safeInsetTop != 0) {
                    return safeInsetTop;
                } else if (safeInsetBottom != 0) {
                    return safeInsetBottom;
                } else if (safeInsetLeft != 0) {
                    return safeInsetLeft;
                } else if (safeInsetRight != 0) {
                    return safeInsetRight;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
