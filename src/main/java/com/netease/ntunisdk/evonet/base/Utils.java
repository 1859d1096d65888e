/*
 * Helpers for the network module: deciding whether a content type is text, probing by class name
 * for optional libraries (diagnosis, HTTP DNS, UniSDK), taking the host from a url and reading a
 * stream to its end.
 */
package com.netease.ntunisdk.evonet.base;

import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers of the network module.
 */
public class Utils {

    // Text bodies are kept as strings; anything else is a download. No type counts as text.
    public static boolean isTextContent(String contentType) {
        // A null or empty content type is treated as text. Matching uses the lowercased type, so
        // "Application/JSON; charset=utf-8" counts as text and "image/png" does not.
        if (TextUtils.isEmpty(contentType)) {
            return true;
        }
        String type = contentType.toLowerCase();
        return type.startsWith("text/") || type.contains("json") || type.contains("xml")
                || type.contains("javascript") || type.contains("x-www-form-urlencoded");
    }

    public static boolean isSupportDiagnose() {
        return isClassInstalled("com.netease.pharos.diagnose.PharosDiagnose");
    }

    public static boolean isSupportHttpDns() {
        return isClassInstalled("com.netease.ntunisdk.httpdns.HttpDNSProxy");
    }

    public static boolean hasUseUniSDK() {
        return isClassInstalled("com.netease.ntunisdk.base.SdkMgr");
    }

    private static boolean isClassInstalled(String className) {
        try {
            // Class.forName also initialises the class; catching Throwable covers
            // NoClassDefFoundError and errors from static initialisers as well, so any failure
            // reads as not installed.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    // Host of an http(s) url, or null
    public static String parseDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Uri.parse does not validate; a url without a scheme, such as "host/path", parses as
        // relative and gives a null host.
        return Uri.parse(url.trim()).getHost();
    }

    /**
     * Reads in 4 KB chunks until the stream ends and holds the whole body in memory; closing the
     * stream is left to the caller.
     */
    public static byte[] inputStreamToByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
