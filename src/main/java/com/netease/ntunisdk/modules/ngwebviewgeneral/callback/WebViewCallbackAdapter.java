/*
 * No-op implementation of every WebViewCallback method, so a host can subclass it and override
 * only the events it needs.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

/**
 * WebViewCallback 的空实现，按需覆写
 */
public class WebViewCallbackAdapter implements WebViewCallback {
    @Override
    public void open(String url, String target) {
    }

    @Override
    public void control(String controlString) {
    }

    @Override
    public void clickTips() {
    }

    @Override
    public void notifyNative(String mRegNo, String extra) {
    }

    @Override
    public void close(String url, String source, String target, String mustLogin) {
    }

    @Override
    public void surveyNotifyNative(String action, String data) {
    }

    @Override
    public void executeJS(String jsCode) {
    }

    @Override
    public void log(String actionString) {
    }

    @Override
    public void loadEnd(String url, String title) {
    }

    @Override
    public void loadFailed(String url, int errorCode, String title) {
    }

    /**
     * This extra hook sits outside the interface, so only callers holding an adapter-typed
     * reference can reach it; the default ignores the data.
     */
    public void executeExtendFunc(String extraData) {
    }
}
