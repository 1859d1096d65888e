/*
 * Fetches the pay config once per execute. The url comes from the H5_CASHIER_PAY_CONFIG_URL
 * property, the request runs on a new thread, and the JSON body becomes a PayConfigResp. Every
 * outcome is posted to the main looper, so the callback never runs on the worker thread. Failure
 * codes are -1 for a missing url, the HTTP status for a non-200 reply, and -2 for any exception.
 */
package com.netease.ntunisdk.h5payment.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.h5payment.task.resp.PayConfigResp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 拉取支付配置：GET H5_CASHIER_PAY_CONFIG_URL 属性所指的地址，回 JSON
 * {"h5_cashier_preload_url": ...}；结果在主线程回调
 */
public class GetPayConfigTask {
    private static final String TAG = "UniSDK NeteaseH5Payment";
    private static final int TIMEOUT_MS = 10 * 1000;

    private final ServerApiCallback<PayConfigResp> callback;
    /**
     * Bound to the main looper at construction, so the task can be created on any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GetPayConfigTask(ServerApiCallback<PayConfigResp> callback) {
        this.callback = callback;
    }

    /**
     * Each call starts its own thread and produces its own callback.
     */
    public void execute() {
        final String url = SdkMgr.getInst().getPropStr("H5_CASHIER_PAY_CONFIG_URL");
        if (TextUtils.isEmpty(url)) {
            fail(-1, "no pay config url");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(url);
            }
        }, "GetPayConfigTask").start();
    }

    private void request(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 goes to onFailure with the status as code; e.g. 404 gives
            // code 404 and msg "http 404".
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                fail(code, "http " + code);
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            // A body that is not a JSON object throws here and ends in the catch with code -2.
            final PayConfigResp resp = PayConfigResp.fromJson(new JSONObject(out.toString("UTF-8")));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(resp);
                }
            });
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "GetPayConfigTask: " + e);
            // String.valueOf turns a null exception message into the text "null" rather than
            // passing null on.
            fail(-2, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void fail(final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code, msg);
            }
        });
    }
}
