package com.netease.mpay.deeplink;

import android.content.Context;

public class DeepLinkHelper {
    /**
     * The path under which links come back to this app.
     */
    public static String getPath(Context context) {
        return context.getPackageName();
    }
}
