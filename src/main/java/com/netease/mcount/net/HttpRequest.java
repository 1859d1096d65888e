package com.netease.mcount.net;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * A request: GET (0) sends the parameters in the query, POST (1) sends the JSON body, or the
 * parameters as a form when there is no body.
 */
public class HttpRequest {

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    final int method;
    final String url;
    final Map headers;
    final ArrayList params;
    final JSONObject body;
    int connectTimeout = 10000;
    int readTimeout = 10000;

    public HttpRequest(int method, String url, Map headers, ArrayList params) {
        this(method, url, headers, params, null);
    }

    public HttpRequest(int method, String url, java.util.HashMap headers, JSONObject body) {
        this(method, url, headers, null, body);
    }

    private HttpRequest(int method, String url, Map headers, ArrayList params, JSONObject body) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.body = body;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
