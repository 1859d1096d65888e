/*
 * Puts a window into sticky immersive full screen by setting system UI flags on its decor view; a
 * null window is ignored.
 */
package com.netease.ntunisdk.paylib.util;

import android.view.View;
import android.view.Window;

/**
 * 沉浸式全屏：隐藏状态栏和导航栏，滑动边缘时临时显示
 */
public class ImmersiveUtil {

    public static void immersive(Window window) {
        if (window == null) {
            return;
        }
        // The LAYOUT flags lay content out behind the bars so it does not jump when they appear,
        // and IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing the flags.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
