package com.netease.mpay;

/**
 * Process-wide SDK settings: debug and sandbox modes, flags, the active channel and the keys under
 * which the skin and text plugins are registered.
 */
public class PluginKeys {
    public static final String SKIN_PLUGIN_KEY = "mpay_skin";
    public static final String TEXT_PLUGIN_KEY = "mpay_text";

    public static boolean debugMode = false;
    public static boolean sandboxMode = false;
    public static SdkChannel channel = null;
    private static int flags = 0;

    public static void setFlags(int value) {
        flags = value;
    }

    public static int getFlags() {
        return flags;
    }
}
