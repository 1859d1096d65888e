/*
 * Carries out an HTTP request on behalf of a page. handleNativeHttpRequest starts a fresh thread
 * per call, request builds an HttpURLConnection from reqData and collects status, body and
 * headers, and the result JSON text goes to the callback together with the caller's id. The result
 * is prefilled with failure values, so an exception anywhere leaves code and httpCode at -1 and
 * only errorMessage changes.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.fallback.api;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 页面经 nativeHttpRequest 交给 native 发出的 HTTP 请求。
 * reqData: {url, method, headers:{}, body, timeout(ms)}；
 * 结果: {code(0 成功/-1 失败), httpCode, body, headers:{}, errorMessage}
 */
public abstract class AbstractWebViewFallbackAgent {
    private static final String TAG = "WebViewFallbackAgent";

    public interface NativeHttpRequestCallback {
        void onResult(String id, String json);
    }

    public void handleNativeHttpRequest(final JSONObject reqData, final String callbackId,
                                        final NativeHttpRequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback runs on this new thread, not the caller's.
                callback.onResult(callbackId, request(reqData).toString());
            }
        }).start();
    }

    private JSONObject request(JSONObject reqData) {
        JSONObject result = new JSONObject();
        HttpURLConnection conn = null;
        try {
            // Every key is present even on failure, so the page always sees the same shape.
            result.put("code", -1);
            result.put("httpCode", -1);
            result.put("body", "");
            result.put("headers", new JSONObject());
            result.put("errorMessage", "");
            // A missing "url" makes getString throw, which ends in the catch with code -1.
            conn = (HttpURLConnection) new URL(reqData.getString("url")).openConnection();
            // One value serves as both the connect and read limit, 15000 ms when absent; the read
            // limit applies per read, so a slow reply can take longer in total.
            int timeout = reqData.optInt("timeout", 15000);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // A missing method means GET; lower case is accepted.
            conn.setRequestMethod(reqData.optString("method", "GET").toUpperCase());
            JSONObject headers = reqData.optJSONObject("headers");
            if (headers != null) {
                for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // optString turns a non-string header value into its text.
                    conn.setRequestProperty(key, headers.optString(key));
                }
            }
            String body = reqData.optString("body");
            // optString gives "" when body is absent, so no output stream is opened in that case.
            if (!body.isEmpty()) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int httpCode = conn.getResponseCode();
            // At 400 and above the error stream is read; when it is null the body stays empty.
            InputStream in = httpCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = stream.read(buf)) != -1) {
                        bytes.write(buf, 0, len);
                    }
                }
            }
            JSONObject respHeaders = new JSONObject();
            // Only the first value of each header is kept, e.g. of two Set-Cookie lines only the
            // first; the null key of the status line is skipped.
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                    respHeaders.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            // code is 0 whenever a status arrived, 404 or 500 included; callers must check
            // httpCode.
            result.put("code", 0);
            result.put("httpCode", httpCode);
            // The body is always decoded as UTF-8, whatever charset the reply declares.
            result.put("body", bytes.toString("UTF-8"));
            result.put("headers", respHeaders);
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "nativeHttpRequest Exception: " + e.getMessage());
            try {
                // A null message is stored as the text "null".
                result.put("errorMessage", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
                // key is never null here
            }
        } finally {
            // Runs on success and failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}
