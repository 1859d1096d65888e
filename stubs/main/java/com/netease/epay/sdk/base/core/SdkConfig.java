// Stand-in for the epay SDK's configuration: the cashier's base URL.
package com.netease.epay.sdk.base.core;

import android.content.Context;

public class SdkConfig {
    private static String sEpaySdkUrl;

    public static synchronized void setEpaySdkUrl(Context context, String url) {
        sEpaySdkUrl = url;
    }

    public static synchronized String getEpaySdkUrl() {
        return sEpaySdkUrl;
    }
}
