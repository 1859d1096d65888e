/*
 * Receives the outcome of preloading a URL: success with its cost time, or failure with a code and
 * a message.
 */
package com.netease.ntunisdk.paylib.h5.webview;

/**
 * 收银台预加载结果
 */
public interface PreloadCallback {
    void onPreloadSuccess(String url, long costTime);

    void onPreloadFailed(String url, int errorCode, String msg);
}
