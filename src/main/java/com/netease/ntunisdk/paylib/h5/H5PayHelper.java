/*
 * Static helpers for an H5 checkout. parsePaymentRequest turns the request's flattened params into
 * a result object. That object's fields then feed initializeUploadMap for log fields,
 * addCustomParams for the checkout URL and configureWebViewUserAgent for the web view.
 * handlePreloadWebView loads the page off-screen on the main thread, and reportWebViewLoadFinish
 * sends one load-timing record to the client log.
 */
package com.netease.ntunisdk.paylib.h5;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.h5.webview.H5PayWebView;
import com.netease.ntunisdk.paylib.h5.webview.IPayWebView;
import com.netease.ntunisdk.paylib.h5.webview.PreloadCallback;
import com.netease.ntunisdk.paylib.h5.webview.WebViewConfig;
import com.netease.ntunisdk.paylib.strategy.H5PayStrategy;
import com.netease.ntunisdk.paylib.track.H5PaymentClientLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * H5 支付的请求解析、URL 参数、UserAgent、预加载与加载埋点
 */
public class H5PayHelper {

    /**
     * Plain mutable holder filled by parsePaymentRequest; string fields become empty when their
     * key is absent, and both maps are replaced rather than merged.
     */
    public static class PaymentRequestParseResult {
        public String url;
        public long loadTimeout;
        public boolean doLoadFailCb;
        public boolean isPreloadMode;
        public String uni_transaction_id;
        public String transid;
        public String base_version;
        public String channel_version;
        public String channel_uni_version;
        public String gameid;
        public String channel;
        public String udid;
        public Map<String, String> urlCustomParams = new LinkedHashMap<>();
        /**
         * 请求的全部参数，作为客户端日志的公共字段
         */
        public Map<String, String> requestParams = new HashMap<>();
    }

    /**
     * The request must not be null; null params still give a result, with an empty map, a zero
     * timeout and both flags false.
     */
    public static PaymentRequestParseResult parsePaymentRequest(Context context, PaymentRequest<H5PayParams> request) {
        PaymentRequestParseResult result = new PaymentRequestParseResult();
        H5PayParams params = request.getParams();
        Map<String, String> map = params != null ? params.toRequestParams() : new HashMap<String, String>();
        result.requestParams = map;
        result.url = map.get(H5PayParams.KEY_URL);
        try {
            // When params exist this key always holds a number string, so the fallback to 0 is
            // reached when params are null and parseLong receives null.
            result.loadTimeout = Long.parseLong(map.get(H5PayParams.KEY_LOAD_TIMEOUT));
        } catch (Exception e) {
            result.loadTimeout = 0;
        }
        result.doLoadFailCb = Boolean.parseBoolean(map.get(H5PayParams.KEY_DO_LOAD_FAIL_CB));
        result.isPreloadMode = Boolean.parseBoolean(map.get(H5PayParams.KEY_PRELOAD));
        // These keys are not among the four fixed ones, so they only have values when the caller
        // added them as extra params.
        result.uni_transaction_id = valueOf(map, "uni_transaction_id");
        result.transid = valueOf(map, "transid");
        result.base_version = valueOf(map, "base_version");
        // The field is named channel_version but reads the plain version key, which is the same
        // query name addCustomParams writes back.
        result.channel_version = valueOf(map, "version");
        result.channel_uni_version = valueOf(map, "uni_version");
        result.gameid = valueOf(map, "gameid");
        result.channel = valueOf(map, "channel");
        result.udid = valueOf(map, "udid");
        if (params != null) {
            result.urlCustomParams = params.getUrlCustomParams();
        }
        return result;
    }

    private static String valueOf(Map<String, String> map, String key) {
        String value = map.get(key);
        return value != null ? value : "";
    }

    public static Map<String, Object> initializeUploadMap(Context context, PaymentRequestParseResult parseResult) {
        Map<String, Object> uploadMap = new HashMap<>();
        for (Map.Entry<String, String> entry : parseResult.requestParams.entrySet()) {
            // Every request param is copied except the URL.
            if (!H5PayParams.KEY_URL.equals(entry.getKey())) {
                uploadMap.put(entry.getKey(), entry.getValue());
            }
        }
        // Put after the copy, so these two override any request params of the same name.
        uploadMap.put("package_name", context.getPackageName());
        uploadMap.put("paylib_version", H5PayStrategy.VERSION);
        return uploadMap;
    }

    /**
     * 追加非空的版本与交易参数及自定义参数到 URL 查询串
     */
    public static String addCustomParams(String url, String uniTransactionId, String transid, String baseVersion,
                                         String channelVersion, String channelUniVersion, Map<String, String> urlCustomParams) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Insertion order sets the query order; a custom param with one of these names replaces
        // that value but keeps the fixed key's position.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("transid", transid);
        params.put("base_version", baseVersion);
        params.put("version", channelVersion);
        params.put("uni_version", channelUniVersion);
        params.put("uni_transaction_id", uniTransactionId);
        if (urlCustomParams != null) {
            params.putAll(urlCustomParams);
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null or empty values are skipped: for example, transid T1, empty versions and a
            // custom lang=en give transid=T1&lang=en, appended after any query the URL already
            // has.
            if (!TextUtils.isEmpty(entry.getValue())) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    /**
     * @param status 0 加载完成，1 加载超时
     */
    public static void reportWebViewLoadFinish(String url, int status, long startTime, boolean isPreload) {
        try {
            JSONObject json = new JSONObject();
            json.put("step", "h5_pay_webview_load_finish");
            json.put("url", url);
            json.put("status", status);
            // Cost is wall-clock milliseconds, so startTime must come from
            // System.currentTimeMillis.
            json.put("cost", System.currentTimeMillis() - startTime);
            json.put("preload", isPreload);
            // Any failure while building or sending the record is swallowed, so load reporting
            // cannot interrupt the payment flow.
            H5PaymentClientLog.report(json.toString());
        } catch (Exception e) {
            // ignore
        }
    }

    public static void configureWebViewUserAgent(IPayWebView webView, Context context, String gameid,
                                                 String channel, String packageName, String udid) {
        // Each segment is built by string concatenation, so a null value appears as the text null.
        webView.appendUserAgent("UniPaymentSDK/" + H5PayStrategy.VERSION)
                .appendUserAgent("gameid/" + gameid)
                .appendUserAgent("channel/" + channel)
                .appendUserAgent("package/" + packageName)
                .appendUserAgent("udid/" + udid);
    }

    /**
     * 在主线程离屏加载收银台，透明背景
     */
    public static void handlePreloadWebView(final Context context, final H5PayWebView webView, final String url,
                                            boolean debug, final long timeout, final PreloadCallback callback) {
        // Set on the calling thread, before the load itself moves to the main thread.
        webView.setDebugMode(debug);
        final WebViewConfig config = new WebViewConfig();
        config.setBackgroundColor("#000000,0.0");
        Runnable preload = new Runnable() {
            @Override
            public void run() {
                webView.preloadWebView(context, url, config, timeout, callback);
            }
        };
        // On the main thread the preload starts before this method returns; from any other thread
        // it is posted and starts later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            preload.run();
        } else {
            new Handler(Looper.getMainLooper()).post(preload);
        }
    }
}
