/*
 * Carries one white-screen check through the interceptor chain. It holds the WebView and URL under
 * test, the page version and start times, and a JSON map where each checker records what it saw.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次白屏检测的请求：页面、版本号与各检测器留下的记录
 */
public class CheckRequest {
    private final WebView webView;
    private final String url;
    private final long pageVersion;
    private final long pageStartTime;
    private final long checkStartTime;
    private final JSONObject tracesJo = new JSONObject();

    public CheckRequest(WebView webView, String url, long pageVersion, long pageStartTime) {
        this.webView = webView;
        this.url = url;
        this.pageVersion = pageVersion;
        this.pageStartTime = pageStartTime;
        // The check start is stamped when the request is built, not when the first checker runs.
        this.checkStartTime = System.currentTimeMillis();
    }

    public WebView getWebView() {
        return webView;
    }

    public String getUrl() {
        return url;
    }

    public long getCheckStartTime() {
        return checkStartTime;
    }

    /**
     * Returns the live object, not a copy, and reads through it are not covered by addTrace's
     * lock.
     */
    public JSONObject getTracesJo() {
        return tracesJo;
    }

    /**
     * Synchronized because checkers add traces from callbacks on other threads. A second trace
     * under the same checker name overwrites the first.
     */
    public synchronized void addTrace(String checker, String detail) {
        try {
            tracesJo.put(checker, detail);
        } catch (JSONException e) {
            // checker is never null here
        }
    }
}
