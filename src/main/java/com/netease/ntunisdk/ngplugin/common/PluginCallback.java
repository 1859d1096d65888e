package com.netease.ntunisdk.ngplugin.common;

/**
 * Told when a plugin has finished loading (or was found absent).
 */
public interface PluginCallback {
    void onFinish();
}
