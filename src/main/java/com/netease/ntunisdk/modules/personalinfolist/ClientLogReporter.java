/*
 * Posts one personal-info event as JSON to a report server on its own thread. The event is wrapped
 * with "encrypted" and "data" fields; data is either AES ciphertext under KEY or the parsed event
 * object, depending on the PILConstant flags. The target is the URL given to setReportUrl if there
 * is one, else the oversea or mainland constant. Nothing is sent when PILConstant.isReport is
 * false, and failures are only logged.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends personal info events to the client-log server, AES-encrypted unless the config turns
 * that off, on a worker thread. A setting may point it at another server.
 */
public class ClientLogReporter {
    private static final String TAG = "UNISDK ClientLogReporter";
    static final String KEY = "YOUR_PIL_AES_KEY";
    private static final String URL_MAINLAND = "https://clientlog.vendor.example/pil/report";
    private static final String URL_OVERSEA = "https://clientlog-global.vendor.example/pil/report";
    /**
     * This field is volatile, so a URL set on one thread is seen by reports started on another;
     * null means the built-in choice.
     */
    private static volatile String sReportUrl;

    public static void setReportUrl(String url) {
        sReportUrl = url;
    }

    public static void reportDirectly(String event) {
        if (!PILConstant.isReport) {
            LogModule.d(TAG, "report disabled");
            return;
        }
        final String body;
        try {
            JSONObject json = new JSONObject();
            if (PILConstant.isReportEncrypt) {
                json.put("encrypted", true);
                json.put("data", AESCryptoUtils.encrypt(event, KEY));
            } else {
                json.put("encrypted", false);
                // Parsing the event here means a non-JSON event fails in the build step and is
                // dropped before any thread starts.
                json.put("data", new JSONObject(event));
            }
            body = json.toString();
        } catch (Exception e) {
            LogModule.e(TAG, "report build failed:" + e.getMessage());
            return;
        }
        // The URL is read once, on the caller's thread, so a later setReportUrl does not redirect
        // a report already in flight.
        final String url = sReportUrl != null ? sReportUrl : PILConstant.isOversea ? URL_OVERSEA : URL_MAINLAND;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                    // Reading the response code makes the request complete; the code is only
                    // logged, and nothing is retried.
                    LogModule.d(TAG, "report " + conn.getResponseCode());
                } catch (Exception e) {
                    LogModule.e(TAG, "report failed:" + e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "pil-report").start();
    }
}
