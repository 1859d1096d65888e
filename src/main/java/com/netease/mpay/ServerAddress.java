package com.netease.mpay;

/**
 * API prefixes of the account server. The production prefix comes from the setting
 * "mpay.api_prefix" (a system property); sandbox mode uses the test prefix.
 */
public class ServerAddress {
    public static String PRODUCTION_API_PREFIX = System.getProperty("mpay.api_prefix");
    public static String TEST_API_PREFIX = System.getProperty("mpay.test_api_prefix");
    public static String PRE_API_PREFIX = null;
    public static String DEV_API_PREFIX = null;

    public static String getApiPrefix() {
        return PluginKeys.sandboxMode ? TEST_API_PREFIX : PRODUCTION_API_PREFIX;
    }
}
