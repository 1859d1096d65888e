/*
 * Measures how uniform a bitmap is by counting the pixels that differ from the top-left pixel.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.checker;

import android.graphics.Bitmap;

/**
 * 判断截图是否为单一颜色（白屏的像素特征）
 */
final class PixelSampler {
    private PixelSampler() {
    }

    /** 返回不同于左上角颜色的像素占比 */
    static float otherColorRatio(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // An empty bitmap reports 0, which callers read as nothing drawn.
        if (width == 0 || height == 0) {
            return 0f;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int base = pixels[0];
        int other = 0;
        for (int pixel : pixels) {
            if (pixel != base) {
                other++;
            }
        }
        // Colors are compared as exact ARGB values, so slightly tinted pixels count as other. For
        // example, 100 pixels with 3 off-color give 0.03.
        return (float) other / pixels.length;
    }
}
