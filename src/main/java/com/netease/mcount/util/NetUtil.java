/*
 * Counts only statuses 200 to 299 as success; 301 or 304 count as failure.
 */
package com.netease.mcount.util;

public class NetUtil {

    public static boolean isHttpSuccess(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }
}
