package com.netease.mpay.widget;

import android.content.Context;

import com.netease.mpay.Logger2;

/**
 * Usage events of the pages (page shown, button clicked); events without a page name are dropped.
 */
public class StatisticsLogger {
    private static final StatisticsLogger instance = new StatisticsLogger();

    public static StatisticsLogger getInstance() {
        return instance;
    }

    public void logClick(Context context, String page, String button) {
        if (page != null && button != null) {
            Logger2.info("stat click: " + page + "/" + button);
        }
    }

    public void logPageShow(Context context, String page) {
        if (page != null) {
            Logger2.info("stat page: " + page);
        }
    }
}
