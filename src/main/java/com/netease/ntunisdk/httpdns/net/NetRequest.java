/*
 * Describes one request for NetProxy: url, optional host name, method, headers and body are fixed
 * at construction, while query params, timeouts and the reply handler are set afterwards.
 * getFullUrl is where params meet the url, encoded with keys sorted by Utils.encodeQs.
 * toJSONString, also returned by toString, shows the url with its query, host, method, headers and
 * timeouts, but leaves out the body and handler.
 */
package com.netease.ntunisdk.httpdns.net;

import com.netease.ntunisdk.httpdns.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A request NetProxy sends: url plus params as query, headers, optional body and the host name
 * the server answers for (when the url names an IP).
 */
public class NetRequest {
    protected final String mUrl;
    protected final String mHost;
    protected final String mMethod;
    protected final HashMap<String, Object> mHeaders;
    protected final Object mBody;
    private Map<String, Object> mParams = new HashMap<>();
    /**
     * Values are in milliseconds, as HttpURLConnection takes them; 6000 means six seconds for the
     * connect and six for each read.
     */
    private int mConnectTimeOut = 6000;
    private int mReadTimeOut = 6000;
    private NetResponseHandler mNetResponseHandler;

    public NetRequest(String url, String host, String method, HashMap<String, Object> headers, Object body) {
        mUrl = url;
        mHost = host;
        mMethod = method;
        // A supplied map is kept by reference, so later changes to it reach the request.
        mHeaders = headers != null ? headers : new HashMap<String, Object>();
        mBody = body;
    }

    public void setmParams(Map<String, Object> params) {
        // Null resets to an empty map, so getFullUrl can always iterate it.
        mParams = params != null ? params : new HashMap<String, Object>();
    }

    public void setmConnectTimeOut(int timeout) {
        mConnectTimeOut = timeout;
    }

    public void setmReadTimeOut(int timeout) {
        mReadTimeOut = timeout;
    }

    public void setmNetResponseHandler(NetResponseHandler handler) {
        mNetResponseHandler = handler;
    }

    NetResponseHandler getmNetResponseHandler() {
        return mNetResponseHandler;
    }

    int getmConnectTimeOut() {
        return mConnectTimeOut;
    }

    int getmReadTimeOut() {
        return mReadTimeOut;
    }

    String getFullUrl() {
        HashMap<String, String> query = new HashMap<>();
        for (Map.Entry<String, Object> entry : mParams.entrySet()) {
            // Values become text via String.valueOf, so a null value is sent as "null".
            query.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        String qs = Utils.encodeQs(query);
        if (qs.isEmpty()) {
            return mUrl;
        }
        return mUrl + (mUrl.contains("?") ? "&" : "?") + qs;
    }

    // Code handed to the handler for an HTTP status
    int toHandlerCode(int httpCode) {
        // This is package-private, so only subclasses in this package can override it; with the
        // base version a 404 reaches the handler as 404.
        return httpCode;
    }

    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", getFullUrl());
            json.put("host", mHost);
            json.put("method", mMethod);
            // Copies the header entries into a new JSON object.
            json.put("headers", new JSONObject(mHeaders));
            json.put("connect_timeout", mConnectTimeOut);
            json.put("read_timeout", mReadTimeOut);
        } catch (Exception e) {
            // keys are never null
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
