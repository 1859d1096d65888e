// Stand-in for the SDK host's HTTP queue: each named queue sends its requests one after another
// on its own thread over HttpURLConnection and hands each result to the item's listener.
package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HTTPQueue {
    private static final String TAG = "UniSDK HTTPQueue";
    private static final Map<String, HTTPQueue> queues = new HashMap<>();

    private final ExecutorService executor;

    private HTTPQueue(final String name) {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "HTTPQueue-" + name);
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static synchronized HTTPQueue getQueue(String name) {
        HTTPQueue queue = queues.get(name);
        if (queue == null) {
            queue = new HTTPQueue(name);
            queues.put(name, queue);
        }
        return queue;
    }

    public void addItem(final QueueItem item) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(item);
            }
        });
    }

    // A failed connection or a 5xx reply is sent again while retries are left.
    private static void send(QueueItem item) {
        int code = -1;
        String body = null;
        for (int attempt = 0; attempt <= item.leftRetryTimes; attempt++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(item.url).openConnection();
                conn.setRequestMethod(item.method);
                conn.setConnectTimeout(item.timeoutMs);
                conn.setReadTimeout(item.timeoutMs);
                for (Map.Entry<String, String> header : item.headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                if (item.body != null) {
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(item.body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                code = conn.getResponseCode();
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                body = in == null ? "" : readAll(in);
                if (code < 500) {
                    break;
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG, item.method + " " + item.url + ": " + e);
                code = -1;
                body = null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        if (item.listener != null) {
            item.listener.onResult(code, body);
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    // code is the HTTP status, or -1 when no reply came; body is null then.
    public interface HttpListener {
        void onResult(int code, String body);
    }

    public static class QueueItem {
        public String method = "GET";
        public String url;
        public String body;
        public final Map<String, String> headers = new HashMap<>();
        public int leftRetryTimes = 0;
        public int timeoutMs = 10000;
        public HttpListener listener;
    }
}
