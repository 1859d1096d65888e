// Stand-in for the SDK host's request signing: the text a request is signed over, and HMAC-SHA256.
package com.netease.ntunisdk.base.utils;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    // The upper-case method, the path with its query, and the nonce, one a line.
    public static String getSignSrc(String method, String url, String nonce) {
        String path = url;
        try {
            URI uri = new URI(url);
            path = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        } catch (Exception e) {
            // not a URI: sign the text as given
        }
        return method.toUpperCase(Locale.US) + "\n" + path + "\n" + nonce;
    }

    // Lower-case hex of HMAC-SHA256(key, src).
    public static String hmacSHA256Signature(String key, String src) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return toHex(mac.doFinal(src.getBytes(StandardCharsets.UTF_8)));
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
