/*
 * Stateless static helpers for the HTTPDNS module: an IPv4-only lookup through the system
 * resolver, a deterministic url-encoded query builder used by NetRequest, and a check whether a
 * diagnose class is present at runtime.
 */
package com.netease.ntunisdk.httpdns.utils;

import android.net.Uri;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helpers of the HTTPDNS module.
 */
public class Utils {

    // IPv4 addresses the system resolver gives, empty when it fails
    public static ArrayList<String> dns(String host) {
        ArrayList<String> ips = new ArrayList<>();
        try {
            // IPv6 results are dropped; a failing lookup throws before any address is added, so
            // the list comes back empty.
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    ips.add(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            LogUtil.i("dns " + host + " failed:" + e);
        }
        return ips;
    }

    // Url-encoded query string, keys in sorted order
    public static String encodeQs(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders the keys, so {b=2, a=x y} always gives "a=x%20y&b=2".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return sb.toString();
    }

    public static boolean isSupportDiagnose() {
        try {
            Class.forName("com.netease.pharos.diagnose.PharosDiagnose");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
