/*
 * Singleton facade for the web page module. openWebView settles on a config, preferring the
 * argument, then the one stored by setWebViewConfig, then a new one; it puts the url into it and
 * branches on isSingleProcess. True opens through NgWebviewProxy2 in this process; false starts
 * NgWebviewActivityEx with the config and the initializer's extras. Every other public method
 * fetches NgWebviewProxy2.getInstance() and forwards to it, doing nothing when no instance exists
 * in this process. The callback and default config only take effect if set before the call that
 * uses them.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivityEx;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;

/**
 * 网页模块对外入口：单进程时在调用方 Activity 上打开浮窗（NgWebviewProxy2），
 * 否则在独立进程的 NgWebviewActivityEx 中打开；其余调用转交给当前浮窗
 */
public class NgWebView {
    private static final String TAG = "UniSDK NgWebView";
    /**
     * volatile makes the double-checked locking in getInst publish a fully built instance to other
     * threads.
     */
    private static volatile NgWebView sInstance;

    /**
     * The callback is handed over only when openWebView creates a new proxy; an existing proxy
     * keeps the callback it was built with.
     */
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
        if (config == null) {
            // The stored default is used itself, not copied, so the setUrl below also changes it
            // for later calls.
            config = mWebViewConfig != null ? mWebViewConfig : new WebViewConfig();
        }
        // An empty or null url leaves the config's own url in place.
        if (!TextUtils.isEmpty(url)) {
            config.setUrl(url);
        }
        if (config.isSingleProcess()) {
            NgWebviewProxy2 proxy = NgWebviewProxy2.getInstance();
            if (proxy == null) {
                // The new proxy is attached to the activity passed in this call.
                proxy = new NgWebviewProxy2(activity, mWebViewCallback);
            }
            proxy.openWebView(config);
        } else {
            Intent intent = new Intent(activity, NgWebviewActivityEx.class);
            // The config travels serialised, so the activity works on a copy and later changes
            // here do not reach it.
            intent.putExtra(NgWebviewActivity.EXTRA_WEBVIEW_CONFIG, config);
            // Statics are per process, so the other process gets the init parameters through these
            // extras.
            NgWebViewInitializer.putInitExtras(intent);
            activity.startActivity(intent);
        }
    }

    /** action: show / hide（hidden） */
    public void controlWebView(Activity activity, String action) {
        NgWebviewProxy2 proxy = NgWebviewProxy2.getInstance();
        if (proxy == null) {
            NgWebviewLog.e(TAG, "controlWebView: no webview is open");
            return;
        }
        if ("show".equals(action)) {
            proxy.showFloatView();
        } else if ("hide".equals(action) || "hidden".equals(action)) {
            proxy.hideFloatView();
        } else {
            NgWebviewLog.e(TAG, "controlWebView: unknown action " + action);
        }
    }

    public void loadNewUrl(Activity activity, String url) {
        NgWebviewProxy2 proxy = NgWebviewProxy2.getInstance();
        if (proxy != null) {
            proxy.onLoadNewUrl(url);
        }
    }

    public void closeWebView(Activity activity) {
        NgWebviewProxy2 proxy = NgWebviewProxy2.getInstance();
        if (proxy != null) {
            // The close is reported with source "standaloneSDK".
            proxy.closeWebview("standaloneSDK");
        }
    }

    public void callbackToWebEscaped(String cbId, String json) {
        NgWebviewProxy2 proxy = NgWebviewProxy2.getInstance();
        if (proxy != null) {
            // Passes the callback id and JSON to the page through the current proxy.
            proxy.onJsCallback(cbId, json);
        }
    }

    public void executeJSText(String jsText) {
        NgWebviewProxy2 proxy = NgWebviewProxy2.getInstance();
        if (proxy != null) {
            proxy.onExecuteJsText(jsText);
        }
    }

    /**
     * These lifecycle calls reach the page only if the host forwards them from its activity.
     */
    public void onResume() {
        NgWebviewProxy2 proxy = NgWebviewProxy2.getInstance();
        if (proxy != null) {
            proxy.onResume();
        }
    }

    public void onStop() {
        NgWebviewProxy2 proxy = NgWebviewProxy2.getInstance();
        if (proxy != null) {
            proxy.onStop();
        }
    }

    /**
     * Activity results are forwarded exactly as received.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NgWebviewProxy2 proxy = NgWebviewProxy2.getInstance();
        if (proxy != null) {
            proxy.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackPressed() {
        NgWebviewProxy2 proxy = NgWebviewProxy2.getInstance();
        if (proxy != null) {
            proxy.onBackPressed();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        NgWebviewProxy2 proxy = NgWebviewProxy2.getInstance();
        if (proxy != null) {
            proxy.onConfigurationChanged(newConfig);
        }
    }
}
