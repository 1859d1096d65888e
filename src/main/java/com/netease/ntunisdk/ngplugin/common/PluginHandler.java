package com.netease.ntunisdk.ngplugin.common;

/**
 * A registered plug-in, known by its name.
 */
public class PluginHandler {
    private final String name;

    public PluginHandler(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
