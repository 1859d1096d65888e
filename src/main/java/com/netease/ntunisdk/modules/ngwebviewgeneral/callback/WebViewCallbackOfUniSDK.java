/*
 * Hooks UniWebView calls for page finish, interception of PDF and window-size URLs, and showing or
 * hiding a custom view.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * UniWebView 把页面事件交给容器处理，返回 true 表示已处理
 */
public interface WebViewCallbackOfUniSDK {
    boolean handleOnPageFinished(WebView view, String url);

    boolean handleOnInterceptUrlOfPDF(String url);

    boolean handleOnInterceptUrlOfSetWindowSize(String url);

    boolean handleOnShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    boolean handleOnHideCustomView();
}
