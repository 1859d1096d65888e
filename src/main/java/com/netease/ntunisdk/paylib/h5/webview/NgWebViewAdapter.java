/*
 * Adapts the pay library's web view interface onto the shared NgWebView singleton reached through
 * getInst. openWebView stores the activity and the caller's callback, registers the inner callback
 * adapter on the singleton and opens it with a config built here. Events from the singleton are
 * logged and, when a pay callback is held, forwarded to it. Control, script, URL, result and some
 * lifecycle calls go straight to the singleton. User-agent fragments gathered by appendUserAgent
 * are used by the next open and then reset, and onDestroy closes the view and clears the held
 * state.
 */
package com.netease.ntunisdk.paylib.h5.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallbackAdapter;
import com.netease.ntunisdk.paylib.log.LogHelper;

/**
 * NgWebView 适配器
 * 实现 IPayWebView 接口，封装 NgWebView 的使用
 */
public class NgWebViewAdapter implements IPayWebView {

    private static final String TAG = "NgWebViewAdapter";

    /**
     * Set by onCreate and openWebView and cleared by onDestroy; controlWebView, onDestroy and
     * closeWebView do nothing native while it is null.
     */
    private Activity activity;
    /**
     * Null before openWebView and after onDestroy; events arriving then are only logged.
     */
    private WebViewCallback payLibCallback;
    /**
     * Written by openWebView and by loadUrl once loadNewUrl returns without throwing.
     */
    private String lastLoadedUrl;
    /**
     * Kept here because openWebView pushes it to the singleton again on every open, not only when
     * setDebugMode is called.
     */
    private boolean isDebugMode = false;

    /**
     * NgWebView 回调实现
     */
    private final WebViewCallbackAdapter ngWebViewCallback = new WebViewCallbackAdapter() {

        @Override
        public void open(String url, String target) {
            LogHelper.d(TAG, "NgWebView callback: open url=" + url);
            // Each forwarding method checks for null first, since the singleton may report events
            // before openWebView stores a callback or after onDestroy clears it.
            if (payLibCallback != null) {
                payLibCallback.onOpen(url);
            }
        }

        @Override
        public void close(String url, String source, String target, String mustLogin) {
            LogHelper.d(TAG, "NgWebView callback: close url=" + url + ", source=" + source);
            if (payLibCallback != null) {
                // The mustLogin argument is dropped; only url, source and target reach the pay
                // callback.
                payLibCallback.onClose(url, source, target);
            }
        }

        @Override
        public void control(String controlString) {
            LogHelper.d(TAG, "NgWebView callback: control action=" + controlString);
            if (payLibCallback != null) {
                payLibCallback.onControl(controlString);
            }
        }

        @Override
        public void notifyNative(String mRegNo, String extra) {
            LogHelper.d(TAG, "NgWebView callback: notifyNative cbId=" + mRegNo);
            if (payLibCallback != null) {
                payLibCallback.onNotifyNative(mRegNo, extra);
            }
        }

        @Override
        public void executeJS(String jsCode) {
            LogHelper.d(TAG, "NgWebView callback: executeJS result=" + jsCode);
            if (payLibCallback != null) {
                payLibCallback.onExecuteJS(jsCode);
            }
        }

        @Override
        public void log(String actionString) {
            // Log messages from the page are written to the log only and never forwarded.
            LogHelper.d(TAG, "NgWebView log: " + actionString);
        }

        @Override
        public void executeExtendFunc(String extraData) {
            LogHelper.d(TAG, "NgWebView callback: executeExtendFunc reqData=" + extraData);
            if (payLibCallback != null) {
                payLibCallback.onExecuteExtendFunc(extraData);
            }
        }

        @Override
        public void loadEnd(String url, String title) {
            LogHelper.d(TAG, "NgWebView callback: loadEnd url=" + url);
            if (payLibCallback != null) {
                WebView webView = getWebView();
                payLibCallback.onPageFinish(webView, url);
            }
        }

        @Override
        public void loadFailed(String url, int errorCode, String title) {
            // Load failures are logged only; the pay callback is not told about them.
            LogHelper.e(TAG, "NgWebView callback: loadFailed url=" + url +
                    ", errorCode=" + errorCode + ", errorMsg=" + title);
        }
    };

    /**
     * Collects fragments from appendUserAgent, each followed by a space, so appending "A" then "B"
     * gives "A B ". onDestroy sets it to null, and both appendUserAgent and buildNgWebViewConfig
     * allow for that.
     */
    private StringBuffer currentUserAgent = new StringBuffer();

    public NgWebViewAdapter() {
        LogHelper.d(TAG, "Created new NgWebViewAdapter instance");
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        LogHelper.d(TAG, "onCreate: initialized with activity");
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        this.isDebugMode = isDebugMode;
        NgWebView.getInst().setDebugMode(isDebugMode);
    }

    @Override
    public void openWebView(Activity activity, String url, WebViewConfig config, WebViewCallback callback) {
        // Returns before storing anything, so the activity, callback and URL from an earlier open
        // stay in place.
        if (activity == null || activity.isFinishing()) {
            LogHelper.e(TAG, "Cannot open WebView: activity is null or finishing");
            return;
        }

        this.activity = activity;
        this.payLibCallback = callback;
        this.lastLoadedUrl = url;

        try {
            NgWebView ngWebView = NgWebView.getInst();
            // The singleton is shared, so debug mode and this adapter's callback are set on it
            // again on every open.
            ngWebView.setDebugMode(this.isDebugMode);
            ngWebView.setWebViewCallback(ngWebViewCallback);

            // 构建 NgWebView 配置
            com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig ngConfig = buildNgWebViewConfig(url, config);

            // The same config object is set on the singleton and also passed to openWebView.
            ngWebView.setWebViewConfig(ngConfig);
            ngWebView.openWebView(activity, url, ngConfig);

            LogHelper.d(TAG, "Opened NgWebView with URL: " + url);
        } catch (Exception e) {
            // Failures are only logged; the activity, callback and URL stored above stay set even
            // though no view opened.
            LogHelper.e(TAG, "Failed to open NgWebView", e);
        }
    }

    /**
     * 从 IPayWebView 的 WebViewConfig 构建 NgWebView 的 WebViewConfig
     */
    private com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig buildNgWebViewConfig(String url, WebViewConfig config) {
        com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig ngConfig = new com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig();
        // 基本配置
        ngConfig.setUrl(url);
        // These settings are fixed for every open. Only the background colour and the user agent
        // depend on the inputs.
        ngConfig.setFloatView(true);
        ngConfig.setFullScreen(true);
        ngConfig.setFullScreenNoAdaptive(true);
        ngConfig.setSingleProcess(true);
        ngConfig.setSupportBackKey(true);

        // 背景色
        if (config != null && config.getBackgroundColor() != null) {
            ngConfig.setBackgroundColor(config.getBackgroundColor());
        }

        // UserAgent
        if (currentUserAgent != null && currentUserAgent.length() > 0) {
            // The buffer is replaced with an empty one, so fragments apply to a single open and
            // later appends wait for the next one.
            ngConfig.setAdditionalUserAgent(currentUserAgent.toString());
            currentUserAgent = new StringBuffer();
        }

        return ngConfig;
    }

    @Override
    public void controlWebView(String action) {
        if (activity == null) {
            LogHelper.e(TAG, "Cannot control WebView: activity is null");
            return;
        }

        try {
            NgWebView.getInst().controlWebView(activity, action);
            LogHelper.d(TAG, "WebView control action: " + action);

            // 触发回调
            if (payLibCallback != null) {
                // Fired after the native control call returns, so the pay callback also hears
                // about actions issued from native code, not only those reported by the page.
                payLibCallback.onControl(action);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to control WebView", e);
        }
    }

    @Override
    public void callbackToWeb(String cbId, String extra) {
        // Both the id and the payload must be non-empty; a call with an empty extra is dropped
        // rather than sent.
        if (TextUtils.isEmpty(cbId) || TextUtils.isEmpty(extra)) {
            LogHelper.e(TAG, "callbackToWeb: cbId or extra is null");
            return;
        }

        try {
            NgWebView.getInst().callbackToWebEscaped(cbId, extra);
            LogHelper.d(TAG, "Called back to web with callback ID: " + cbId);
        } catch (Exception e) {
            LogHelper.e(TAG, "callbackToWeb error", e);
        }
    }

    @Override
    public void executeJSText(String jsText) {
        if (TextUtils.isEmpty(jsText)) {
            LogHelper.e(TAG, "executeJSText: jsText is null");
            return;
        }

        try {
            NgWebView.getInst().executeJSText(jsText);
            LogHelper.d(TAG, "Executed JS text");
        } catch (Exception e) {
            LogHelper.e(TAG, "executeJSText error", e);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            LogHelper.e(TAG, "loadUrl: url is null or empty");
            return;
        }

        try {
            // Unlike controlWebView there is no activity check here, so the held activity is
            // passed as it is.
            NgWebView.getInst().loadNewUrl(activity, url);
            this.lastLoadedUrl = url;
            LogHelper.d(TAG, "Loaded URL: " + url);
        } catch (Exception e) {
            LogHelper.e(TAG, "loadUrl error", e);
        }
    }

    @Override
    public IPayWebView appendUserAgent(String userAgent) {
        if (!TextUtils.isEmpty(userAgent)) {
            if (currentUserAgent == null) {
                currentUserAgent = new StringBuffer();
            }
            // The trailing space separates this fragment from the next one.
            currentUserAgent.append(userAgent).append(" ");
            LogHelper.d(TAG, "Appended UserAgent: " + userAgent);
        }
        // Returns this so calls can be chained, as in appendUserAgent("A").appendUserAgent("B").
        return this;
    }

    @Override
    public void onStart() {
        // NgWebView 可能不需要单独处理 onStart
    }

    @Override
    public void onRestart() {
        // NgWebView 可能不需要单独处理 onRestart
    }

    @Override
    public void onResume() {
        // Only resume, stop, activity results, back presses and configuration changes reach the
        // singleton; start, restart and pause are ignored.
        NgWebView.getInst().onResume();
    }

    @Override
    public void onPause() {
        // NgWebView 可能不需要单独处理 onPause
    }

    @Override
    public void onStop() {
        NgWebView.getInst().onStop();
    }

    @Override
    public void onDestroy() {
        LogHelper.d(TAG, "Destroying NgWebViewAdapter");

        // If neither onCreate nor openWebView ran, no close is issued and the fields below are
        // only cleared.
        if (activity != null) {
            NgWebView.getInst().closeWebView(activity);
        }

        // 清理资源
        payLibCallback = null;
        currentUserAgent = null;
        activity = null;

        LogHelper.d(TAG, "NgWebViewAdapter cleanup complete");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NgWebView.getInst().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // NgWebView 处理返回键，返回 true 表示已处理
        NgWebView.getInst().onBackPressed();
        // Always reports the key as handled, whatever the singleton did, so the host does not run
        // its own back action.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        NgWebView.getInst().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }

    @Override
    public WebViewCallback getWebViewCallback() {
        // Null before openWebView and after onDestroy.
        return payLibCallback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * 关闭 WebView（供外部调用）
     */
    public void closeWebView(String eventFrom) {
        // Closes the view the same way onDestroy does, but keeps the activity, callback and
        // user-agent buffer.
        if (activity != null) {
            NgWebView.getInst().closeWebView(activity);
        }
    }

    private WebView getWebView() {
        return null;
    }
}
