/*
 * Stores two process-wide values in volatile static fields so a write on one thread is seen by
 * readers on others: a text server flag, which PluginManagerProxy.registerDynamic logs, and a JSON
 * config that starts empty.
 */
package com.netease.ntunisdk.ngplugin;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import org.json.JSONObject;

/**
 * Process-wide plugin settings: the dynamic-text server flag and the config the game updates.
 */
public class PluginManager {
    private static final String TAG = "NGPlugin";
    private static final String VERSION = "1.0.0";
    private static volatile String sTextServerFlag;
    private static volatile JSONObject sConfig = new JSONObject();

    public static void setTextServerFlag(String flag) {
        PluginLogger.d(TAG, "setTextServerFlag:" + flag);
        sTextServerFlag = flag;
    }

    public static String getTextServerFlag() {
        return sTextServerFlag;
    }

    public static void updateConfig(JSONObject config) {
        PluginLogger.d(TAG, "updateConfig:" + config);
        // Replaces the whole config with the reference as given; passing null makes getConfig
        // return null.
        sConfig = config;
    }

    public static JSONObject getConfig() {
        return sConfig;
    }

    public static String getVersion() {
        return VERSION;
    }
}
