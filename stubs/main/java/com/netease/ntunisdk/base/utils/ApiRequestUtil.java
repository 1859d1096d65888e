// Stand-in for the SDK host's secure request header (X-Gas): the request signed with the user's id.
package com.netease.ntunisdk.base.utils;

import java.util.Map;

public class ApiRequestUtil {
    // X-Gas is "nonce:time:signature", time in seconds; the signature is HMAC-SHA256 keyed with
    // uid over the sign text of the request, with the time after the nonce when withTime is set
    // (then time is its value, else 0).
    public static void addSecureHeader(Map<String, String> headers, String uid, String method, String url,
            String nonce, boolean withTime) throws Exception {
        long time = withTime ? System.currentTimeMillis() / 1000 : 0;
        String src = Crypto.getSignSrc(method, url, withTime ? nonce + "\n" + time : nonce);
        headers.put("X-Gas", nonce + ":" + time + ":" + Crypto.hmacSHA256Signature(uid, src));
    }
}
