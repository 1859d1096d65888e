package com.netease.ntunisdk.modules.ngwebviewgeneral;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

/**
 * 网页模块对外入口，将调用转交给浮窗容器 NgWebviewProxy2
 */
public class NgWebView {
    private static final String TAG = "UniSDK NgWebView";
    private static volatile NgWebView sInstance;

    private WebViewCallback mWebViewCallback;
    private WebViewConfig mWebViewConfig;

    public static NgWebView getInst() {
        if (sInstance == null) {
            synchronized (NgWebView.class) {
                if (sInstance == null) {
                    sInstance = new NgWebView();
                }
            }
        }
        return sInstance;
    }

    public void setDebugMode(boolean debugMode) {
        NgWebviewLog.setDebug(debugMode);
    }

    public void setWebViewCallback(WebViewCallback callback) {
        mWebViewCallback = callback;
    }

    public void setWebViewConfig(WebViewConfig config) {
        mWebViewConfig = config;
    }

    public void openWebView(Activity activity, String url, WebViewConfig config) {
        NgWebviewLog.d(TAG, "openWebView url=" + url);
    }

    public void controlWebView(Activity activity, String action) {
        NgWebviewLog.d(TAG, "controlWebView action=" + action);
    }

    public void loadNewUrl(Activity activity, String url) {
        NgWebviewLog.d(TAG, "loadNewUrl url=" + url);
    }

    public void closeWebView(Activity activity) {
        NgWebviewLog.d(TAG, "closeWebView");
    }

    public void callbackToWebEscaped(String cbId, String json) {
    }

    public void executeJSText(String jsText) {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
