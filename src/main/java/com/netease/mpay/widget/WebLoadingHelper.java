package com.netease.mpay.widget;

import com.netease.mpay.Logger2;

/**
 * Progress of a web login for the game's loading screen: shown, then each page state (0 page
 * started, 1 window closed) with its progress.
 */
public class WebLoadingHelper {
    public static void show() {
        Logger2.debug("WebLoadingHelper: show");
    }

    public static void update(int state, int progress) {
        Logger2.debug("WebLoadingHelper: update " + state + " " + progress);
    }
}
