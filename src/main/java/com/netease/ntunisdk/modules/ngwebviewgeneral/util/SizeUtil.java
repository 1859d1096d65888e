/*
 * Converts dp to pixels and scales sizes from design mockups to the screen by a linear ratio.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;

/**
 * 尺寸换算：dp 转 px，设计稿尺寸按屏幕缩放
 */
public class SizeUtil {
    /** 导航栏设计稿（G10）为 1280x720 的横屏 */
    private static final float G10_WIDTH = 1280f;
    private static final float G10_HEIGHT = 720f;
    /** 弹窗设计稿以短边 750 为准，宽高同比缩放 */
    private static final float DIALOG_SHORT_SIDE = 750f;

    public static int dpToPx(Context context, int dp) {
        // The result is rounded to the nearest pixel, so 10 dp at density 2.75 gives 27.5, which
        // rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float getWidthPxOfG10(int screenWidth, int designPx) {
        // screenWidth * designPx is an int product taken before the float division; for example, a
        // 1920-pixel width and 100 design px give 150.
        return screenWidth * designPx / G10_WIDTH;
    }

    public static float getHeightPxOfG10(int screenHeight, int designPx) {
        return screenHeight * designPx / G10_HEIGHT;
    }

    public static float getWidthPxOfWeiXinDialog(int screenWidth, int screenHeight, int designPx) {
        // Both dialog methods scale by the shorter side, so a 1080x1920 screen and 375 design px
        // give 540 in either direction.
        return Math.min(screenWidth, screenHeight) * designPx / DIALOG_SHORT_SIDE;
    }

    public static float getHeightPxOfWeiXinDialog(int screenWidth, int screenHeight, int designPx) {
        return Math.min(screenWidth, screenHeight) * designPx / DIALOG_SHORT_SIDE;
    }
}
