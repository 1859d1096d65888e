package com.netease.gl.glidentify.utils;

import android.graphics.Bitmap;

public class BlurUtils {

    /**
     * A box blur of the given radius, run along rows and then columns. With canReuseInBitmap the
     * source bitmap is changed in place (it must be mutable); otherwise a copy is blurred.
     */
    public static Bitmap fastBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        blurLines(pix, w, h, 1, w, radius);
        blurLines(pix, h, w, w, 1, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // Averages each pixel with its neighbours up to radius along count lines of length pixels each.
    private static void blurLines(int[] pix, int length, int count, int step, int lineStep, int radius) {
        int[] line = new int[length];
        for (int l = 0; l < count; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pix[start + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int j = Math.max(0, i - radius); j <= Math.min(length - 1, i + radius); j++) {
                    int c = line[j];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                pix[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
