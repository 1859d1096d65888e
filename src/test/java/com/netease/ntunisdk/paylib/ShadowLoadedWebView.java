package com.netease.ntunisdk.paylib;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/** Keeps the last web view that loaded a URL, so a test can act as its page. */
@Implements(WebView.class)
public class ShadowLoadedWebView extends ShadowWebView {
    public static WebView last;
    @RealObject WebView real;

    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        last = real;
    }
}
