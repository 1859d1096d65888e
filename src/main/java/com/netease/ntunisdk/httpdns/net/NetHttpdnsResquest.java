package com.netease.ntunisdk.httpdns.net;

import java.util.HashMap;

/**
 * A request to an HTTPDNS server named by IP; host is the server's name for Host and SNI.
 */
public class NetHttpdnsResquest extends NetRequest {
    public NetHttpdnsResquest(String url, String host, String method, HashMap<String, Object> headers, Object body) {
        super(url, host, method, headers, body);
    }
}
