package com.netease.mpay.widget;

import android.util.Base64;

/**
 * Decodes data that travels in links (Base64; flags as android.util.Base64, 8 = URL_SAFE).
 */
public class DataDecoder {
    public static byte[] decode(String data, int flags) {
        return Base64.decode(data, flags);
    }
}
