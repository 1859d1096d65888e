/*
 * Runs each NetRequest on a pooled worker thread: it builds the URL from the request, swaps in a
 * mapped address when one is registered for the URL host, opens an HttpURLConnection, sends
 * headers and body, reads the reply and passes the code and text to the request's handler. The
 * address map is shared between callers of setHostAddress and the worker threads, hence the
 * concurrent map. Any exception along the way ends in the catch branch, and the connection is
 * released before the handler runs.
 */
package com.netease.ntunisdk.httpdns.net;

import android.text.TextUtils;

import com.netease.ntunisdk.httpdns.HttpDNSProxy;
import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends requests on worker threads and hands each reply to the request's handler; a failed
 * connection is handed on as code -1. A host may be given another address ("ip:port") to connect
 * to, with Host and SNI still naming the host.
 */
public class NetProxy {
    private static final NetProxy sInstance = new NetProxy();
    /**
     * A cached pool reuses idle threads and creates new ones on demand with no cap; daemon threads
     * never keep the JVM from exiting.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "httpdns-net");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Keys are the host as written in the request URL; values are the "ip:port" (or ip) to connect
     * to instead.
     */
    private final Map<String, String> mAddresses = new ConcurrentHashMap<>();

    public static NetProxy getInstance() {
        return sInstance;
    }

    /**
     * A null or empty address removes the mapping, so passing "" undoes an earlier override for
     * that host.
     */
    public void setHostAddress(String host, String address) {
        if (TextUtils.isEmpty(address)) {
            mAddresses.remove(host);
        } else {
            mAddresses.put(host, address);
        }
    }

    public void sendRequest(final NetRequest request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String info;
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(request.getFullUrl());
                    // This is the name the server is asked for: the request's own host when given,
                    // else the URL host.
                    String host = TextUtils.isEmpty(request.mHost) ? url.getHost() : request.mHost;
                    // The lookup uses the URL host, not mHost, so the mapping applies to whatever
                    // host the URL names.
                    String address = mAddresses.get(url.getHost());
                    if (address != null) {
                        url = new URL(url.getProtocol() + "://" + address + url.getFile());
                    }
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(request.getmConnectTimeOut());
                    conn.setReadTimeout(request.getmReadTimeOut());
                    conn.setRequestMethod(request.mMethod);
                    // This only happens when the connect target differs from the wanted name, e.g.
                    // after the rewrite above, or when the URL already names an IP and mHost is
                    // set.
                    if (!host.equals(url.getHost())) {
                        conn.setRequestProperty("Host", host);
                        if (conn instanceof HttpsURLConnection) {
                            HttpDNSProxy.getInstance().wrapperHttpsConnection(host, url.getHost(), (HttpsURLConnection) conn);
                        }
                    }
                    // Headers are applied after Host, so a "Host" entry in the request headers
                    // replaces the computed one.
                    for (Map.Entry<String, Object> header : request.mHeaders.entrySet()) {
                        conn.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                    }
                    // The body is sent as the UTF-8 bytes of its String.valueOf text, so a
                    // JSONObject body goes out as its JSON string.
                    if (request.mBody != null) {
                        conn.setDoOutput(true);
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(String.valueOf(request.mBody).getBytes("UTF-8"));
                        }
                    }
                    int httpCode = conn.getResponseCode();
                    // Statuses of 400 and above are read from the error stream, which may be null;
                    // in that case info is empty.
                    InputStream in = httpCode < 400 ? conn.getInputStream() : conn.getErrorStream();
                    info = in == null ? "" : read(in);
                    // The request may remap the status here; the base class passes it through
                    // unchanged.
                    code = request.toHandlerCode(httpCode);
                } catch (Exception e) {
                    LogUtil.i("NetProxy request failed:" + e);
                    code = -1;
                    info = String.valueOf(e);
                } finally {
                    // The disconnect happens here, before the handler is called, on both success
                    // and failure.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                NetResponseHandler handler = request.getmNetResponseHandler();
                if (handler != null) {
                    // The handler is called on the worker thread, not the caller's; with no
                    // handler the result is dropped.
                    handler.onHandle(code, info);
                }
            }
        });
    }

    /**
     * Collects the whole stream and decodes UTF-8 once at the end, so a multi-byte character split
     * across two 4096-byte reads still decodes correctly; the stream is closed either way.
     */
    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
