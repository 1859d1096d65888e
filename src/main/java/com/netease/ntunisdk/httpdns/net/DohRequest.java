package com.netease.ntunisdk.httpdns.net;

import java.util.HashMap;

/**
 * A DNS-over-HTTPS JSON query. A 200 reply is handed on as code 10 (success).
 */
public class DohRequest extends NetRequest {
    public DohRequest(String url, HashMap<String, Object> headers) {
        super(url, null, "GET", headers, null);
    }

    @Override
    int toHandlerCode(int httpCode) {
        return httpCode == 200 ? 10 : httpCode;
    }
}
