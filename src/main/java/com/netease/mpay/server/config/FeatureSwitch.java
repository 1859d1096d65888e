package com.netease.mpay.server.config;

/**
 * Feature switches the server turns on (bit n = switch n); 2 is the Douyin migrate agreement.
 */
public class FeatureSwitch {
    private static int switches;

    public static void set(int value) {
        switches = value;
    }

    public static boolean isEnabled(int feature) {
        return (switches & (1 << feature)) != 0;
    }
}
