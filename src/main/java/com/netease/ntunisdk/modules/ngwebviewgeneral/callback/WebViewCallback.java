/*
 * Events the module sends to a host that uses it standalone: page requests to open, control,
 * close, notify native, run JS or log, plus load-end and load-failure reports.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

/**
 * 独立使用网页模块时的回调
 */
public interface WebViewCallback {
    void open(String url, String target);

    void control(String controlString);

    void clickTips();

    void notifyNative(String mRegNo, String extra);

    void close(String url, String source, String target, String mustLogin);

    void surveyNotifyNative(String action, String data);

    void executeJS(String jsCode);

    void log(String actionString);

    void loadEnd(String url, String title);

    void loadFailed(String url, int errorCode, String title);
}
