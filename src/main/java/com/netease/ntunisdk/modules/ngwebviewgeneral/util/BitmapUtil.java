/*
 * Turns image data into a Bitmap, either from a base64 string or by downloading it from a URL.
 * Both paths return whatever BitmapFactory decodes, which is null when the bytes are not a
 * decodable image.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从 base64 数据（可带 data:image/...;base64, 前缀）或网络地址得到图片
 */
public class BitmapUtil {
    public static Bitmap base64ToBitmap(String data) {
        int comma = data.indexOf(',');
        // Only a "data:" string that contains a comma is stripped, so "data:image/png;base64,AAAA"
        // decodes "AAAA", while plain base64 is decoded whole.
        String base64 = data.startsWith("data:") && comma >= 0 ? data.substring(comma + 1) : data;
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap getRemoteBitmap(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // Runs on the calling thread, so it must not be called on the main thread; the connection
        // is closed in finally even when decoding throws.
        try (InputStream in = conn.getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } finally {
            conn.disconnect();
        }
    }
}
