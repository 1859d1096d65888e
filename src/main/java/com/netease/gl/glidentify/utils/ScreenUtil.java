package com.netease.gl.glidentify.utils;

import android.content.res.Resources;

public class ScreenUtil {

    /** Uses the system density, so it needs no context. */
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
