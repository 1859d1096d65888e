package com.netease.ntunisdk.ngplugin.common;

/**
 * A registered plugin user, named by its module (e.g. "Mpay").
 */
public class PluginHandler {
    private final String mName;

    public PluginHandler(String name) {
        mName = name;
    }
}
