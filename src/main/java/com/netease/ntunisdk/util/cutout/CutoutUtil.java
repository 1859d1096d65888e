package com.netease.ntunisdk.util.cutout;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.netease.gl.glidentify.utils.DisplayCutoutUtils;

import java.util.List;

/**
 * Cutout (notch) of the activity's window, as the Lua bridge asks for it: the platform's cutout,
 * or a maker's notch that DisplayCutoutUtils finds (those give a height only, no rect).
 */
public class CutoutUtil {

    public static boolean hasCutout(Activity activity) {
        return getCutoutRect(activity) != null || DisplayCutoutUtils.getDisplayCutoutHeight(activity) > 0;
    }

    // {width, height} of the cutout, {0, 0} without one
    public static int[] getCutoutWidthHeight(Activity activity) {
        Rect rect = getCutoutRect(activity);
        if (rect == null) {
            return new int[]{0, 0};
        }
        return new int[]{rect.width(), rect.height()};
    }

    // {left, top, right, bottom} of the cutout, all 0 without one
    public static int[] getCutoutPosition(Activity activity) {
        Rect rect = getCutoutRect(activity);
        if (rect == null) {
            return new int[]{0, 0, 0, 0};
        }
        return new int[]{rect.left, rect.top, rect.right, rect.bottom};
    }

    // First bounding rect of the window's display cutout, or null
    private static Rect getCutoutRect(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        try {
            View decorView = activity.getWindow().getDecorView();
            WindowInsets insets = decorView.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout == null) {
                return null;
            }
            List<Rect> rects = cutout.getBoundingRects();
            if (rects == null || rects.isEmpty()) {
                return null;
            }
            return rects.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
