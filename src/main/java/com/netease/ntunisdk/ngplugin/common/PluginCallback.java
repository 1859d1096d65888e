package com.netease.ntunisdk.ngplugin.common;

public interface PluginCallback {
    void onFinish();
}
