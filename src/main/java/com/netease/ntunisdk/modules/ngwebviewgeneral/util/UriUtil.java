/*
 * Helpers on URL strings: a query lookup, scheme and local-path tests, and the image format of a
 * data URL.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * url 解析
 */
public class UriUtil {
    public static String getQueryParameter(String url, String key) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).getQueryParameter(key);
    }

    public static boolean isHttpOrHttps(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** 本地文件路径（绝对路径或 file://），其余按 assets 名读取 */
    public static boolean isLocalFile(String path) {
        return path != null && (path.startsWith("/") || path.startsWith("file://"));
    }

    /** data:image/png;base64,... 给出 ".png"，取不到时为 null */
    public static String extractImageFormat(String data) {
        if (data == null || !data.startsWith("data:image/")) {
            return null;
        }
        // The format ends at ';', or at ',' when there are no parameters;
        // "data:image/jpeg;base64,..." gives "jpeg", which maps to ".jpg".
        int end = data.indexOf(';');
        if (end < 0) {
            end = data.indexOf(',');
        }
        // This also covers a string with no separator at all (end is -1) and an empty format such
        // as "data:image/;base64,"; both give null.
        if (end <= "data:image/".length()) {
            return null;
        }
        String format = data.substring("data:image/".length(), end);
        return "." + ("jpeg".equals(format) ? "jpg" : format);
    }
}
