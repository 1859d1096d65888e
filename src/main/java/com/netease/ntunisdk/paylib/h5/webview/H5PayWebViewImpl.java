/*
 * Wraps one WebView as a payment page and carries messages both ways between the page and native
 * code. The constructor enables JavaScript and DOM storage, sends URL loads and page-finish events
 * to the WebViewCallback, and exposes this object to page scripts under the bridge name. Page
 * messages arrive off the UI thread in postMsgToNative, are posted to the main thread, parsed, and
 * dispatched by methodId to the callback. Native replies go back through onJsCallback as an
 * evaluated script. Every event path checks the callback for null and drops the event, and
 * onDestroy clears pending posts, the callback and the bridge before destroying the view.
 */
package com.netease.ntunisdk.paylib.h5.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.ntunisdk.paylib.log.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付网页容器：一个 WebView 加上页面使用的 JS 桥 AndroidJSBridge.postMsgToNative。
 * 页面消息 {"methodId","reqData","identifier"}：closeWebView、execute_extend_func、notifyNative；
 * 原生回复经 window.UniSDKNativeCallback(callbackId, json, sendTime)。
 */
public class H5PayWebViewImpl {

    private static final String TAG = "H5PayWebViewImpl";
    /**
     * The page reaches the bridge as window.AndroidJSBridge, and onDestroy removes the interface
     * by this same name, so the two must stay in step.
     */
    private static final String JS_BRIDGE_NAME = "AndroidJSBridge";

    /**
     * onClose 的关闭来源：1 用户返回键关闭，2 页面经 JS 关闭
     */
    public static final String CLOSE_SOURCE_USER = "1";
    public static final String CLOSE_SOURCE_JS = "2";

    /**
     * Bound to the main looper so that bridge messages, which arrive off the UI thread, are
     * handled where WebView and UI calls are allowed.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebView webView;
    /**
     * Receiver of every page event; while it is null, events are dropped silently, and onDestroy
     * sets it back to null.
     */
    private WebViewCallback callback;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public H5PayWebViewImpl(Context context, boolean debug) {
        // This is a static switch, so it applies to every WebView in the process, not just this
        // one.
        WebView.setWebContentsDebuggingEnabled(debug);
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the navigation, so with no callback set every URL loads
                // inside this WebView.
                return callback != null && callback.onInterceptUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (callback != null) {
                    callback.onPageFinish(view, url);
                }
            }
        });
        // Page scripts can call only the methods annotated with @JavascriptInterface, which here
        // is postMsgToNative alone.
        webView.addJavascriptInterface(this, JS_BRIDGE_NAME);
    }

    public WebView getWebView() {
        return webView;
    }

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    /**
     * 页面发给原生的消息，在 JS 线程调用，转到主线程处理
     */
    @JavascriptInterface
    public void postMsgToNative(final String msg) {
        LogHelper.d(TAG, "postMsgToNative: " + msg);
        // Posting keeps messages in arrival order and moves handling onto the main thread; the raw
        // string is captured as-is and parsed later.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleMessage(msg);
            }
        });
    }

    private void handleMessage(String msg) {
        // The callback is checked when the message is handled, not when it was posted, so a
        // message handled before setCallback is dropped.
        if (callback == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(msg);
            String methodId = json.optString("methodId");
            // A missing or non-object reqData becomes {}, so every handler below receives at least
            // the string "{}".
            JSONObject reqData = json.optJSONObject("reqData");
            if (reqData == null) {
                reqData = new JSONObject();
            }
            // optString yields "" when identifier is absent.
            String identifier = json.optString("identifier");
            // methodId matches case-insensitively: {"methodId":"CloseWebView","reqData":{"a":1}}
            // calls onClose with {"a":1}, source "2" and the whole raw message.
            if ("closeWebView".equalsIgnoreCase(methodId)) {
                callback.onClose(reqData.toString(), CLOSE_SOURCE_JS, msg);
            } else if ("execute_extend_func".equalsIgnoreCase(methodId)) {
                // The page's identifier is written into the request as callback_id, replacing any
                // key of that name in reqData, so the receiver gets it inside the JSON.
                reqData.put("callback_id", identifier);
                callback.onExecuteExtendFunc(reqData.toString());
            } else if ("notifyNative".equalsIgnoreCase(methodId)) {
                // Unlike the other branches, identifier is passed first and reqData second.
                callback.onNotifyNative(identifier, reqData.toString());
            } else {
                LogHelper.w(TAG, "unsupported methodId: " + methodId);
            }
        } catch (Exception e) {
            // Invalid JSON or an exception thrown by the callback is only logged, and the page
            // gets no reply.
            LogHelper.e(TAG, "postMsgToNative error", e);
        }
    }

    public void appendUserAgent(String ua) {
        WebSettings settings = webView.getSettings();
        // The text is appended after one space and trimmed first, while the existing string is
        // not; calling this twice appends the text twice.
        settings.setUserAgentString(settings.getUserAgentString() + " " + ua.trim());
    }

    public void setUserAgent(String ua) {
        webView.getSettings().setUserAgentString(ua);
    }

    public String getUserAgent() {
        return webView.getSettings().getUserAgentString();
    }

    /**
     * @param color "#RRGGBB,alpha"，alpha 取 0.0 到 1.0；无 alpha 时不透明
     */
    public void setBackgroundColor(String color) {
        try {
            // Example: "#FF0000,0.5" parses red and alpha 0.5, so the alpha byte is round(127.5) =
            // 128; "#FF0000" alone is opaque, with alpha 255.
            String[] parts = color.split(",");
            int rgb = Color.parseColor(parts[0].trim());
            float alpha = parts.length > 1 ? Float.parseFloat(parts[1].trim()) : 1.0f;
            // Only red, green and blue are taken from the parsed color, so an alpha given as
            // #AARRGGBB is replaced by the alpha after the comma.
            webView.setBackgroundColor(Color.argb(Math.round(alpha * 255), Color.red(rgb), Color.green(rgb), Color.blue(rgb)));
        } catch (Exception e) {
            // A null string, a bad hex value and a bad alpha all end here and leave the background
            // unchanged.
            LogHelper.e(TAG, "invalid background color: " + color);
        }
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> headers) {
        webView.loadUrl(url, headers);
    }

    /**
     * @param paramsJson {"url": 地址, "headers": {名: 值}}
     */
    public void loadUrlWithJSParams(String paramsJson) {
        try {
            JSONObject json = new JSONObject(paramsJson);
            // optString returns "" for a missing url, which the check below rejects.
            String url = json.optString("url");
            if (TextUtils.isEmpty(url)) {
                LogHelper.e(TAG, "loadUrlWithJSParams: url is empty");
                return;
            }
            // Header values are read with optString, so numbers and booleans become their string
            // form; with no headers object an empty map is passed.
            Map<String, String> headers = new HashMap<>();
            JSONObject headersJson = json.optJSONObject("headers");
            if (headersJson != null) {
                Iterator<String> keys = headersJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    headers.put(key, headersJson.optString(key));
                }
            }
            // Example: {"url":"u","headers":{"X":1}} loads u with the header X: "1".
            webView.loadUrl(url, headers);
        } catch (Exception e) {
            LogHelper.e(TAG, "loadUrlWithJSParams error", e);
        }
    }

    public void hideWebView() {
        webView.setVisibility(View.GONE);
    }

    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * 把原生结果交给页面的 window.UniSDKNativeCallback
     */
    public void onJsCallback(String cbId, String json) {
        // The id and the JSON are placed inside single-quoted literals, so both must go through
        // escapeJs. The third argument is the send time in milliseconds, and the && guard skips
        // the call when the page has not defined the function.
        String js = "window.UniSDKNativeCallback && window.UniSDKNativeCallback('" + escapeJs(cbId) + "', '"
                + escapeJs(json) + "', " + System.currentTimeMillis() + ")";
        // A null result callback means the outcome of the reply script is not observed.
        webView.evaluateJavascript(js, null);
    }

    public void executeJSText(String jsText) {
        // The value passed in is the script's result serialized as JSON; it is handed to
        // onExecuteJS, or skipped if the callback is gone.
        webView.evaluateJavascript(jsText, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (callback != null) {
                    callback.onExecuteJS(value);
                }
            }
        });
    }

    /**
     * 单引号字符串内转义反斜杠、单引号和换行
     */
    private static String escapeJs(String s) {
        // Backslashes are doubled first, because doing it later would double the backslashes just
        // added before quotes and line breaks; for example, a'b becomes a\'b.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onStop() {
    }

    public void onDestroy() {
        // Drops bridge messages that are still queued, so none reach a cleared callback or a
        // destroyed view.
        mainHandler.removeCallbacksAndMessages(null);
        callback = null;
        webView.removeJavascriptInterface(JS_BRIDGE_NAME);
        webView.destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * 网页可后退时后退；否则按用户关闭处理，由页面回调决定结果后关闭支付页
     */
    public boolean onBackPressed() {
        // Back first walks the page history; only when there is none does it report a user close
        // with the current URL and the raw message "back".
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (callback != null) {
            callback.onClose(webView.getUrl(), CLOSE_SOURCE_USER, "back");
            return true;
        }
        // Returning false lets the host handle back itself when no callback is set.
        return false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }
}
