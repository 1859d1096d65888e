/*
 * Lists the events a payment WebView sends its host: H5PayWebViewImpl calls onInterceptUrl and
 * onPageFinish from its WebViewClient, and onClose, onExecuteExtendFunc, onNotifyNative and
 * onExecuteJS from the bridge, back presses and scripts.
 */
package com.netease.ntunisdk.paylib.h5.webview;

import android.webkit.WebView;

/**
 * 支付网页事件：页面经 JS 桥发来的消息与加载状态
 */
public interface WebViewCallback {
    void onOpen(String url);

    void onExecuteJS(String script);

    /**
     * @param closeSource "1" 用户关闭，"2" 页面结束支付后关闭，"3" 页面发起关闭
     */
    void onClose(String data, String closeSource, String closeRawMsg);

    /**
     * Returning true stops the WebView from loading url.
     */
    boolean onInterceptUrl(String url);

    void onNotifyNative(String data, String msg);

    void onControl(String cmd);

    void onExecuteExtendFunc(String msg);

    void onPageFinish(WebView view, String url);
}
