/*
 * Guesses the connection type from interface names, checking interfaces in enumeration order. The
 * first active, non-loopback "wlan" interface gives "wifi", and "rmnet" or "ccmni" gives "mobile".
 * Other active interfaces give "other", no active interface gives "none", and any exception gives
 * "unknown".
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 当前网络类型：按已启用的网络接口判断
 */
public class NetWorkUtil {
    public static String getNetworkType() {
        boolean hasOther = false;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                String name = ni.getName();
                if (name.startsWith("wlan")) {
                    return "wifi";
                }
                if (name.startsWith("rmnet") || name.startsWith("ccmni")) {
                    return "mobile";
                }
                hasOther = true;
            }
        } catch (Exception e) {
            return "unknown";
        }
        return hasOther ? "other" : "none";
    }
}
