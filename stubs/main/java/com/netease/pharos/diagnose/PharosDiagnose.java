// Stand-in for the network diagnosis SDK. A diagnosis of a URL runs the modules asked for that
// plain Java can run: "dns" (the host's addresses) and "curl_info" (an HTTP request's status and
// times); others ("mtr" needs raw sockets) are reported as not run. The result JSON goes to the
// callback.
package com.netease.pharos.diagnose;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

public class PharosDiagnose {
    private static final String TAG = "PharosDiagnose";
    private static DiagnoseConfig sGlobalConfig = DiagnoseConfig.fromJson(new JSONObject());

    public static void init(Context context) {
    }

    public static synchronized void updateConfig(DiagnoseConfig config) {
        if (config != null) {
            sGlobalConfig = config;
        }
    }

    public static synchronized DiagnoseConfig getGlobalConfig() {
        return sGlobalConfig;
    }

    /** A diagnosis with the global settings, as the SDK's own network code triggers it. */
    public static void triggerDiagnose(String url, String requestId, Callback<JSONObject> callback,
            ExecutorProxy executor) {
        startDiagnose(url, requestId, callback, executor);
    }

    public static void startDiagnose(String url, String requestId, Callback<JSONObject> callback,
            ExecutorProxy executor) {
        DiagnoseConfig config = getGlobalConfig().copy().url(url);
        config.setRequestId(requestId);
        startDiagnose(config, callback, executor);
    }

    public static void startDiagnose(final DiagnoseConfig config, final Callback<JSONObject> callback,
            ExecutorProxy executor) {
        executor.run(new Runnable() {
            @Override
            public void run() {
                JSONObject result = diagnose(config);
                if (config.logOpen) {
                    Log.d(TAG, "result: " + result);
                }
                callback.onFinish(result);
            }
        });
    }

    private static JSONObject diagnose(DiagnoseConfig config) {
        JSONObject result = new JSONObject();
        try {
            result.put("project", config.project).put("request_id", config.requestId).put("area", config.area)
                    .put("url", config.url);
            JSONArray modules = config.params.optJSONArray("modules");
            if (modules == null) {
                modules = new JSONArray().put("dns").put("curl_info");
            }
            for (int i = 0; i < modules.length(); i++) {
                String module = modules.optString(i);
                if ("dns".equals(module)) {
                    result.put(module, dns(config));
                } else if ("curl_info".equals(module)) {
                    result.put(module, curlInfo(config));
                } else {
                    result.put(module, new JSONObject().put("error", "not run"));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "diagnose", e);
        }
        return result;
    }

    private static JSONObject dns(DiagnoseConfig config) throws JSONException {
        JSONObject dns = new JSONObject();
        long start = System.currentTimeMillis();
        try {
            String host = new URL(config.url).getHost();
            JSONArray ips = new JSONArray();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.put(address.getHostAddress());
            }
            dns.put("host", host).put("ips", ips);
        } catch (Exception e) {
            dns.put("error", String.valueOf(e));
        }
        return dns.put("time_ms", System.currentTimeMillis() - start);
    }

    private static JSONObject curlInfo(DiagnoseConfig config) throws JSONException {
        JSONObject info = new JSONObject();
        long start = System.currentTimeMillis();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(config.url).openConnection();
            conn.setConnectTimeout((int) config.timeout);
            conn.setReadTimeout((int) config.timeout);
            conn.connect();
            info.put("connect_ms", System.currentTimeMillis() - start);
            info.put("status", conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            info.put("error", String.valueOf(e));
        }
        return info.put("total_ms", System.currentTimeMillis() - start);
    }
}
