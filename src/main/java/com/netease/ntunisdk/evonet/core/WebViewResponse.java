package com.netease.ntunisdk.evonet.core;

import java.io.InputStream;
import java.util.Map;

/**
 * What a WebView request fetched over an IP gives back.
 */
public class WebViewResponse {
    public String contentType;
    public String encoding;
    public int code;
    public String reasonPhrase;
    public Map<String, String> headers;
    public InputStream inputStream;
}
