/*
 * Configures a WebView for module pages. It serves as a contract for both its view client and
 * chrome client, next to a white-screen client that gets the same events. Page start and finish
 * inject a bridge script that is read from assets once. URL loads are routed to PDF, window-size
 * or scheme handlers. Full-screen video goes to the host callback, file-chooser results come back
 * through onActivityResult, and onDestroy destroys the white-screen client before the view.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallbackOfUniSDK;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.event.WVTraceEventManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.fallback.api.AbstractWebViewFallbackAgent;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.PerformanceWhiteScreenClient;
import com.netease.ntunisdk.modules.ngwebviewgeneral.webkit.UniWebChromeClient;
import com.netease.ntunisdk.modules.ngwebviewgeneral.webkit.UniWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 模块的 WebView：注入 JS bridge，拦截 pdf、窗口尺寸与自定义 scheme，转发全屏视频，挂白屏检测
 */
public class UniWebView extends WebView implements UniWebViewClient.UniWebViewClientContract,
        UniWebChromeClient.UniWebChromeClientContract {
    private static final String TAG = "UniSDK UniWebView";
    private static final String JS_BRIDGE = "NTWKJSBridge.js";
    /**
     * Ties the startActivityForResult in onShowFileChooser to its result in onActivityResult.
     */
    private static final int REQUEST_FILE_CHOOSER = 10086;

    public interface UniWebViewCallback {
        void callback(String json, String jsMethod);
    }

    private final WebViewConfig config;
    private final WVTraceEventManager eventManager;
    private final PerformanceWhiteScreenClient whiteScreenClient;
    /**
     * Anonymous subclass with no overrides, so it has only the base agent's behavior.
     */
    private final AbstractWebViewFallbackAgent fallbackAgent = new AbstractWebViewFallbackAgent() {
    };
    private UniWebViewCallback uniWebViewCallback;
    private WebViewCallbackOfUniSDK webViewCallbackOfUniSDK;
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Cached bridge script. null means not read yet; an empty result is cached too, so a failed
     * read is not retried.
     */
    private String bridgeJs;

    public UniWebView(Context context, WebViewConfig config, WVTraceEventManager eventManager) {
        super(context);
        this.config = config;
        this.eventManager = eventManager;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        if (!TextUtils.isEmpty(config.getAdditionalUserAgent())) {
            // The extra text is trimmed and appended after one space, keeping the default agent
            // string in front.
            settings.setUserAgentString(settings.getUserAgentString() + " " + config.getAdditionalUserAgent().trim());
        }
        whiteScreenClient = new PerformanceWhiteScreenClient(eventManager);
        // Both clients get this view and the white-screen client as contracts, so page and chrome
        // events reach both.
        UniWebViewClient client = new UniWebViewClient();
        client.addContract(this);
        client.addContract(whiteScreenClient);
        setWebViewClient(client);
        UniWebChromeClient chromeClient = new UniWebChromeClient();
        chromeClient.addContract(this);
        chromeClient.addContract(whiteScreenClient);
        setWebChromeClient(chromeClient);
    }

    public void showWebview() {
        setVisibility(View.VISIBLE);
    }

    public void setUniWebViewCallback(UniWebViewCallback callback) {
        uniWebViewCallback = callback;
    }

    public void setWebViewCallbackOfUniSDK(WebViewCallbackOfUniSDK callback) {
        webViewCallbackOfUniSDK = callback;
    }

    public AbstractWebViewFallbackAgent getFallbackAgent() {
        return fallbackAgent;
    }

    public WVTraceEventManager getEventManager() {
        return eventManager;
    }

    /** 调用页面中的函数：func(args) */
    public void evaluateJavascript(String func, String args) {
        // Builds the call by plain concatenation, e.g. func "onResult" with args "{\"a\":1}" runs
        // onResult({"a":1}), so args must already be valid JavaScript.
        evaluateJavascript(func + "(" + args + ")", (ValueCallback<String>) null);
    }

    public void onStop() {
        onPause();
    }

    public void onDestroy() {
        // The white-screen client is destroyed first, then the WebView itself.
        whiteScreenClient.destroy();
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests are ignored, and so are results that arrive with no chooser
        // pending.
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        // parseResult turns the picker result into URIs, or null on cancel. Clearing the callback
        // afterwards makes sure it is answered only once.
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }

    // ==================== 页面事件 ====================

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favIcon) {
        injectBridge();
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // The bridge is injected before the host's page-finished handler runs.
        injectBridge();
        if (webViewCallbackOfUniSDK != null) {
            webViewCallbackOfUniSDK.handleOnPageFinished(webView, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Only the path is checked, so a query such as ?file=a.pdf does not count, while
        // /doc/A.PDF does after lowercasing.
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase();
        // Checks run in order: PDF, then set_window_size, then custom schemes. The first match
        // decides, and for the first two the handler's return value becomes the override result.
        if (webViewCallbackOfUniSDK != null && config.isHasPdfView() && path.endsWith(".pdf")) {
            return webViewCallbackOfUniSDK.handleOnInterceptUrlOfPDF(url);
        }
        // Any path ending in set_window_size, e.g. /api/set_window_size, goes to the host whatever
        // the scheme.
        if (webViewCallbackOfUniSDK != null && path.endsWith("set_window_size")) {
            return webViewCallbackOfUniSDK.handleOnInterceptUrlOfSetWindowSize(url);
        }
        // A matching scheme is reported as {"func":"interceptUrl","params":url} with a null JS
        // method, and the load is always blocked, even if building the JSON fails.
        if (isInterceptScheme(url) && uniWebViewCallback != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("func", "interceptUrl");
                json.put("params", url);
                uniWebViewCallback.callback(json.toString(), null);
            } catch (JSONException e) {
                NgWebviewLog.e(TAG, "interceptUrl JSONException: " + e.getMessage());
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    @Override
    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Without a host callback, full-screen video is not handled here.
        return webViewCallbackOfUniSDK != null && webViewCallbackOfUniSDK.handleOnShowCustomView(view, callback);
    }

    @Override
    public boolean onHideCustomView() {
        return webViewCallbackOfUniSDK != null && webViewCallbackOfUniSDK.handleOnHideCustomView();
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // startActivityForResult needs an Activity; otherwise the chooser is declined by returning
        // false.
        if (!(getContext() instanceof Activity)) {
            return false;
        }
        // Only one pending callback is kept, so a new chooser request replaces an earlier one.
        filePathCallback = callback;
        ((Activity) getContext()).startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
        return true;
    }

    /** 配置的 intercept_schemes（逗号分隔）中的 scheme 交给容器处理 */
    private boolean isInterceptScheme(String url) {
        if (TextUtils.isEmpty(config.getIntercept_schemes())) {
            return false;
        }
        // Entries are split on commas without trimming, so with "a:, b:" the second entry is " b:"
        // with a leading space and matches no normal URL.
        for (String scheme : config.getIntercept_schemes().split(",")) {
            // Empty entries, e.g. from a trailing comma, are skipped because every URL starts with
            // an empty string.
            if (!scheme.isEmpty() && url.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    /** 注入 assets 中的 bridge 脚本（脚本自身跳过已有 bridge 的页面） */
    private void injectBridge() {
        if (bridgeJs == null) {
            bridgeJs = readAsset(JS_BRIDGE);
        }
        if (!TextUtils.isEmpty(bridgeJs)) {
            evaluateJavascript(bridgeJs, (ValueCallback<String>) null);
        }
    }

    private String readAsset(String name) {
        // Both streams are closed by try-with-resources. The bytes are decoded as UTF-8 only after
        // the whole asset is read, so multi-byte characters split across buffer reads stay intact.
        try (InputStream in = getContext().getAssets().open(name); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[2048];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            NgWebviewLog.e(TAG, "readAsset IOException: " + e.getMessage());
            // A missing or unreadable asset yields an empty script, which injectBridge then skips.
            return "";
        }
    }
}
