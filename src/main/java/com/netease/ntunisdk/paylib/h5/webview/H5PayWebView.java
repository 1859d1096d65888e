/*
 * Hosts at most one H5PayWebViewImpl at a time, either attached full screen to an activity's
 * content view by openWebView or loaded off screen by preloadWebView, which destroys it again once
 * the page finishes or a timer fires. Both entry points first tear down any existing impl, cancel
 * a pending preload timer, flush buffered user-agent fragments into the new impl and apply the
 * config. The remaining methods forward JS calls, URL loads, web callbacks and activity lifecycle
 * events to the current impl, and only log when there is none. onDestroy clears the callback,
 * activity and user-agent buffer, so later appendUserAgent calls record nothing.
 */
package com.netease.ntunisdk.paylib.h5.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.netease.ntunisdk.paylib.h5.H5PayHelper;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.model.DataManager;

import java.util.Map;

import org.json.JSONObject;

public class H5PayWebView implements IPayWebView {

    private static final String TAG = "H5PayWebView";

    /**
     * Set by onCreate and openWebView; onDestroy only detaches the WebView from its parent while
     * this is still non-null.
     */
    private Activity activity;

    /**
     * Only openWebView sets this; the internal listener installed by preloadWebView is never
     * stored here, so getWebViewCallback keeps returning the last opened page's callback.
     */
    private WebViewCallback webViewCallback;

    /**
     * The single live implementation, shared by the open and preload paths; replacing or
     * destroying it in one path ends the other's page.
     */
    private H5PayWebViewImpl webViewImpl;

    private boolean isDebugMode = false;

    /**
     * Collects appended fragments, each followed by a space, until the next open or preload
     * consumes and resets it; for example appending "A" then "B" hands "A B " to the new impl.
     */
    private StringBuffer currentUserAgent = new StringBuffer();

    /**
     * Posted on the main looper by preloadWebView; the runnable is nulled on cancel so a second
     * cancel is a no-op, while the handler object is kept.
     */
    private Handler preloadTimeoutHandler;
    private Runnable preloadTimeoutRunnable;

    public H5PayWebView() {
        LogHelper.d(TAG, "Created new H5PayWebView instance");
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        this.isDebugMode = isDebugMode;
    }

    @Override
    public WebViewCallback getWebViewCallback() {
        return webViewCallback;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        LogHelper.d(TAG, "onCreate: initialized with activity");
    }

    @Override
    public void openWebView(Activity activity, String url, WebViewConfig webViewConfig, WebViewCallback webViewCallback) {
        // A finishing activity is rejected because the WebView would be added to a window that is
        // going away.
        if (activity == null || activity.isFinishing()) {
            LogHelper.e(TAG, "Cannot open WebView: activity is null or finishing");
            return;
        }

        this.activity = activity;

        // 如果已创建WebView，销毁旧实例
        if (webViewImpl != null) {
            // The old view is removed from its parent before being destroyed so it does not stay
            // attached to the content view.
            if (webViewImpl.getWebView() != null && webViewImpl.getWebView().getParent() != null) {
                ((ViewGroup) webViewImpl.getWebView().getParent()).removeView(webViewImpl.getWebView());
            }
            webViewImpl.onDestroy();
            webViewImpl = null;
        }

        // Must run before the new impl is assigned: a preload timeout still pending would call
        // destroyPreloadWebView, which destroys whatever impl is current, including this new one.
        cancelPreloadTimeout();

        webViewImpl = new H5PayWebViewImpl(activity, isDebugMode);

        this.webViewCallback = webViewCallback;

        // Installed before loadUrl so the first page events already reach the caller's callback.
        webViewImpl.setCallback(webViewCallback);

        if (currentUserAgent != null && currentUserAgent.length() > 0) {
            webViewImpl.appendUserAgent(currentUserAgent.toString());
            currentUserAgent = new StringBuffer();
        }

        applyConfig(webViewImpl, webViewConfig);

        // If the content view is missing the page still loads but is never shown.
        FrameLayout contentView = (FrameLayout) activity.findViewById(android.R.id.content);
        if (contentView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            contentView.addView(webViewImpl.getWebView(), params);
            LogHelper.d(TAG, "Added WebView to activity content view");
        } else {
            LogHelper.e(TAG, "Cannot find content view in activity");
        }

        // onOpen fires before loadUrl, so the callback sees the URL before any page events for it.
        if (this.webViewCallback != null) {
            this.webViewCallback.onOpen(url);
        }

        webViewImpl.loadUrl(url);
        LogHelper.d(TAG, "Loading URL: " + url);
    }

    /**
     * Loads a page off screen to warm it up; the context need not be an activity and the WebView
     * is never attached to a view. Failures are reported as -1 for a null context, -2 for an
     * exception while reporting completion and -3 for a timeout.
     */
    public void preloadWebView(Context context, String url, WebViewConfig webViewConfig, long timeoutMs, PreloadCallback mPreloadCallback) {
        if (context == null) {
            LogHelper.e(TAG, "Cannot preload WebView: context is null");
            if (mPreloadCallback != null) {
                mPreloadCallback.onPreloadFailed(url, -1, "Context is null");
            }
            return;
        }

        // 如果已创建WebView，销毁旧实例
        if (webViewImpl != null) {
            if (webViewImpl.getWebView() != null && webViewImpl.getWebView().getParent() != null) {
                ((ViewGroup) webViewImpl.getWebView().getParent()).removeView(webViewImpl.getWebView());
            }
            webViewImpl.onDestroy();
            webViewImpl = null;
        }

        cancelPreloadTimeout();

        webViewImpl = new H5PayWebViewImpl(context, isDebugMode);

        if (currentUserAgent != null && currentUserAgent.length() > 0) {
            webViewImpl.appendUserAgent(currentUserAgent.toString());
            currentUserAgent = new StringBuffer();
        }

        applyConfig(webViewImpl, webViewConfig);

        // Captured as final so both the finish listener and the timeout runnable measure from the
        // same start.
        final long mStartTime = System.currentTimeMillis();
        // Any zero or negative timeout falls back to 5000 ms; for example timeoutMs = 0 arms the
        // timer for 5 seconds.
        final long actualTimeout = timeoutMs > 0 ? timeoutMs : 5000;
        
        // 设置回调监听页面加载完成
        webViewImpl.setCallback(new WebViewCallback() {
            @Override
            public void onOpen(String url) {
                // 预加载阶段不需要处理
            }

            @Override
            public void onExecuteJS(String jsText) {
                // 预加载阶段不需要处理
            }

            @Override
            public void onClose(String from, String operation, String rawResult) {
                // 预加载阶段不需要处理
            }

            @Override
            public boolean onInterceptUrl(String url) {
                // 预加载阶段不拦截
                return false;
            }

            @Override
            public void onNotifyNative(String state, String message) {
                // 预加载阶段不需要处理
            }

            @Override
            public void onControl(String type) {
                // 预加载阶段不需要处理
            }

            @Override
            public void onExecuteExtendFunc(String params) {
                // 预加载阶段不需要处理
            }

            // Only this event acts during preloading; cost is measured from the start time, so a
            // page finishing at start + 1200 ms reports costTime 1200.
            @Override
            public void onPageFinish(WebView view, String url) {
                // 页面加载完成，记录日志并销毁预加载的WebView
                try {
                    LogHelper.d(TAG, "Preloaded WebView page finished, recording logs");

                    long currentTime = System.currentTimeMillis();
                    long costTime = currentTime - mStartTime;
                    // Status 0 marks a finished load, where the timeout runnable reports status 1
                    // for the same URL and start time.
                    H5PayHelper.reportWebViewLoadFinish(url, 0, mStartTime, true);

                    // 设置预加载完成标记
                    DataManager.getInstance().setPreloaded(true);
                    // The finally block runs after success or failure, stopping the timer and
                    // discarding the impl, so only the preloaded flag and the report outlast the
                    // preload.
                    if (mPreloadCallback != null) {
                        mPreloadCallback.onPreloadSuccess(url, costTime);
                    }
                } catch (Exception e) {
                    LogHelper.e(TAG, "Error reporting preload finish", e);
                    if (mPreloadCallback != null) {
                        mPreloadCallback.onPreloadFailed(url, -2, "Error reporting preload finish: " + e.getMessage());
                    }
                } finally {
                    // 取消超时定时器
                    cancelPreloadTimeout();
                    // 销毁预加载的WebView
                    destroyPreloadWebView();
                }
            }
        });

        // 启动超时定时器
        preloadTimeoutHandler = new Handler(Looper.getMainLooper());
        // Fires only if onPageFinish has not cancelled it first; it clears the preloaded flag and
        // destroys the impl even when reporting throws.
        preloadTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.d(TAG, "Preload WebView timeout after " + actualTimeout + " milliseconds");
                    H5PayHelper.reportWebViewLoadFinish(url, 1, mStartTime, true);

                    DataManager.getInstance().setPreloaded(false);
                    if (mPreloadCallback != null) {
                        mPreloadCallback.onPreloadFailed(url, -3, "Preload timeout after " + actualTimeout + " ms");
                    }
                } catch (Exception e) {
                    LogHelper.e(TAG, "Error reporting preload timeout", e);
                } finally {
                    // 销毁WebView
                    destroyPreloadWebView();
                }
            }
        };
        
        // The timer is armed before loadUrl so a load that never finishes is still bounded.
        preloadTimeoutHandler.postDelayed(preloadTimeoutRunnable, actualTimeout);

        // 开始加载URL
        webViewImpl.loadUrl(url);
        LogHelper.d(TAG, "Preloading URL: " + url);
    }
    
    /**
     * 取消预加载超时定时器
     */
    private void cancelPreloadTimeout() {
        if (preloadTimeoutHandler != null && preloadTimeoutRunnable != null) {
            preloadTimeoutHandler.removeCallbacks(preloadTimeoutRunnable);
            preloadTimeoutRunnable = null;
        }
    }
    
    /**
     * 销毁预加载WebView
     */
    private void destroyPreloadWebView() {
        // Does not detach from a parent, since a preloaded WebView is never added to one.
        if (webViewImpl != null) {
            webViewImpl.onDestroy();
            webViewImpl = null;
        }
    }

    /**
     * Only the background colour is taken from the config; a null config or null colour leaves the
     * impl's defaults.
     */
    private void applyConfig(H5PayWebViewImpl webViewImpl, WebViewConfig webViewConfig) {
        if (webViewConfig == null) {
            return;
        }

        if (webViewConfig.getBackgroundColor() != null) {
            webViewImpl.setBackgroundColor(webViewConfig.getBackgroundColor());
        }
    }

    /**
     * Only "hidden" and "show" change visibility, but any other type is still forwarded to
     * onControl while an impl exists.
     */
    @Override
    public void controlWebView(String type) {
        if (webViewImpl != null) {
            if ("hidden".equals(type)) {
                webViewImpl.hideWebView();
                LogHelper.d(TAG, "WebView hidden");
            } else if ("show".equals(type)) {
                webViewImpl.showWebView();
                LogHelper.d(TAG, "WebView shown");
            }

            if (webViewCallback != null) {
                webViewCallback.onControl(type);
            }
        } else {
            LogHelper.e(TAG, "Cannot control WebView: webViewImpl is null");
        }
    }

    /**
     * 原生处理完H5对应JS接口后，将原生处理数据回调给H5页面
     *
     * @param cbId  H5提供的JS回调ID
     * @param extra 原生需回调给H5的数据（遵循H5+原生接口定义）
     */
    @Override
    public void callbackToWeb(String cbId, String extra) {
        // extra must be JSON object text; for extra {"result":1} and cbId "7" the page receives
        // that object plus "methodId":"NGWebViewCallbackToWeb" and "callback_id":"7", which
        // overwrite any keys of the same name. Text that fails to parse is caught and logged and
        // nothing is delivered.
        if (TextUtils.isEmpty(cbId) || TextUtils.isEmpty(extra)) {
            LogHelper.e(TAG, "callbackToWeb: cbId or extra is null");
            return;
        }

        try {
            JSONObject obj = new JSONObject(extra);
            // 添加WebView标识
            obj.put("methodId", "NGWebViewCallbackToWeb");
            obj.put("callback_id", cbId);

            if (webViewImpl != null) {
                webViewImpl.onJsCallback(cbId, obj.toString());
                LogHelper.d(TAG, "Called back to web with callback ID: " + cbId);
            } else {
                LogHelper.e(TAG, "Cannot callback to web: webViewImpl is null");
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "callbackToWeb JSONException error: " + e.getMessage());
        }
    }

    /**
     * 执行JS代码
     */
    @Override
    public void executeJSText(String jsText) {
        if (TextUtils.isEmpty(jsText)) {
            LogHelper.e(TAG, "executeJSText: jsText is null");
            return;
        }

        try {
            if (webViewImpl != null) {
                webViewImpl.executeJSText(jsText);
                LogHelper.d(TAG, "Executed JS text");
            } else {
                LogHelper.e(TAG, "Cannot execute JS: webViewImpl is null");
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "executeJSText error: " + e.getMessage());
        }
    }

    /**
     * 加载URL
     */
    @Override
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            LogHelper.e(TAG, "loadUrl: url is null or empty");
            return;
        }

        try {
            if (webViewImpl != null) {
                webViewImpl.loadUrl(url);
                LogHelper.d(TAG, "Loading URL: " + url);
            } else {
                LogHelper.e(TAG, "Cannot load URL: webViewImpl is null");
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "loadUrl error: " + e.getMessage(), e);
        }
    }

    /**
     * 加载URL（带自定义Header）
     * @param url 要加载的URL
     * @param additionalHttpHeaders 自定义HTTP请求头
     */
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (TextUtils.isEmpty(url)) {
            LogHelper.e(TAG, "loadUrl with headers: url is null or empty");
            return;
        }
        
        // A null header map is not an error; the plain single-argument load is used instead.
        if (additionalHttpHeaders == null) {
            LogHelper.w(TAG, "loadUrl with headers: additionalHttpHeaders is null, falling back to normal loadUrl");
            loadUrl(url);
            return;
        }

        try {
            if (webViewImpl != null) {
                webViewImpl.loadUrl(url, additionalHttpHeaders);
                LogHelper.d(TAG, "Loading URL with headers: " + url);
                LogHelper.d(TAG, "Headers: " + additionalHttpHeaders.toString());
            } else {
                LogHelper.e(TAG, "Cannot load URL with headers: webViewImpl is null");
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "loadUrl with headers error: " + e.getMessage(), e);
        }
    }

    /**
     * 加载URL（带JS参数）
     * @param paramsJson JSON格式的参数字符串
     */
    public void loadUrlWithJSParams(String paramsJson) {
        if (TextUtils.isEmpty(paramsJson)) {
            LogHelper.e(TAG, "loadUrlWithJSParams: paramsJson is null or empty");
            return;
        }

        try {
            if (webViewImpl != null) {
                webViewImpl.loadUrlWithJSParams(paramsJson);
                LogHelper.d(TAG, "Loading URL with JS params");
            } else {
                LogHelper.e(TAG, "Cannot load URL with JS params: webViewImpl is null");
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "loadUrlWithJSParams error: " + e.getMessage(), e);
        }
    }

    /**
     * 设置UserAgent
     */
    private void setUserAgent(String ua) {
        // Unlike appendUserAgent, this and getUserAgent act on the live impl at once and do
        // nothing when none exists.
        if (webViewImpl != null) {
            webViewImpl.setUserAgent(ua);
            LogHelper.d(TAG, "Set UserAgent");
        } else {
            LogHelper.e(TAG, "setUserAgent failed: webViewImpl is null");
        }
    }

    /**
     * 获取UserAgent
     */
    private String getUserAgent() {
        if (webViewImpl != null) {
            return webViewImpl.getUserAgent();
        } else {
            LogHelper.e(TAG, "getUserAgent failed: webViewImpl is null");
            return null;
        }
    }

    /**
     * 添加自定义UserAgent
     */
    @Override
    public IPayWebView appendUserAgent(String ua) {
        // Fragments are only buffered; the current impl is unchanged until the next openWebView or
        // preloadWebView. Returns this so calls can be chained.
        if (currentUserAgent != null) {
            currentUserAgent.append(ua).append(" ");
            LogHelper.d(TAG, "Appended UserAgent:" + ua);
        }
        return this;
    }

    /**
     * This and the lifecycle methods below only forward to the current impl and are ignored when
     * none exists.
     */
    @Override
    public void onStart() {
        if (webViewImpl != null) {
            webViewImpl.onStart();
        }
    }

    @Override
    public void onRestart() {
        if (webViewImpl != null) {
            webViewImpl.onRestart();
        }
    }

    @Override
    public void onResume() {
        if (webViewImpl != null) {
            webViewImpl.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webViewImpl != null) {
            webViewImpl.onPause();
        }
    }

    @Override
    public void onStop() {
        if (webViewImpl != null) {
            webViewImpl.onStop();
        }
    }

    @Override
    public void onDestroy() {
        LogHelper.d(TAG, "Destroying WebView instance");
        
        // 取消预加载超时定时器
        cancelPreloadTimeout();
        
        // 从父容器中移除WebView
        if (webViewImpl != null) {
            // Detaching depends on activity being set, so a view attached before onCreate or
            // openWebView would not be removed here.
            if (activity != null && webViewImpl.getWebView() != null) {
                ViewGroup parent = (ViewGroup) webViewImpl.getWebView().getParent();
                if (parent != null) {
                    parent.removeView(webViewImpl.getWebView());
                    LogHelper.d(TAG, "Removed WebView from parent");
                }
            }
            webViewImpl.onDestroy();
            webViewImpl = null;
        }

        webViewCallback = null;
        // With the buffer nulled, appendUserAgent and the flush in openWebView and preloadWebView
        // skip user-agent handling for this instance.
        currentUserAgent = null;

        activity = null;
        
        LogHelper.d(TAG, "WebView instance cleanup complete");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webViewImpl != null) {
            webViewImpl.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (webViewImpl != null) {
            webViewImpl.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns false when no impl exists, so the caller handles the back press itself.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (webViewImpl != null) {
            handled = webViewImpl.onBackPressed();
        }

        return handled;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (webViewImpl != null) {
            webViewImpl.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (webViewImpl != null) {
            webViewImpl.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (webViewImpl != null) {
            webViewImpl.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

}
