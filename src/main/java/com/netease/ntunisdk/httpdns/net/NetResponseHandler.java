package com.netease.ntunisdk.httpdns.net;

/**
 * Reply of a request: the code (HTTP status, or the request's own code) and the body.
 */
public interface NetResponseHandler {
    void onHandle(int code, String info);
}
