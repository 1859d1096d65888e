package com.netease.mpay.widget;

/**
 * Whether this device may log in by a QR code shown to another device (the host turns it on).
 */
public class QrLoginChecker {
    private static boolean supported;

    public static void setSupported(boolean value) {
        supported = value;
    }

    public static boolean isSupported() {
        return supported;
    }
}
