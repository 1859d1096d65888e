package com.netease.mpay.widget.webview.js;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The pages' web view, with JavaScript and DOM storage on.
 */
public class WebViewEx extends WebView {
    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
