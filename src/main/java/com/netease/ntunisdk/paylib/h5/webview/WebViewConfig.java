/*
 * Holds the payment page's background color string in the "#RRGGBB,alpha" form that
 * H5PayWebViewImpl.setBackgroundColor parses.
 */
package com.netease.ntunisdk.paylib.h5.webview;

/**
 * 支付网页配置
 */
public class WebViewConfig {
    /**
     * "#RRGGBB,alpha"，alpha 取 0.0 到 1.0
     */
    private String backgroundColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
