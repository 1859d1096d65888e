/*
 * Checks a page against a domain whitelist fetched from a URL, whose JSON maps a channel to method
 * ids and each method id to allowed domains. verifyChannelWhitelist downloads the JSON on a new
 * thread, parses the domains for one channel and method id, and compares them with the page's
 * host. The callback fires on that thread with success or failure. Any fetch or parse error counts
 * as failure.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.whitelistverify;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.MethodIDWhiteListVerifyCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 渠道 methodId 的域名白名单，格式 {"渠道": {"methodId": ["域名", ...]}}
 */
public class ChannelWhitelistVerify {
    private static final String TAG = "ChannelWhitelistVerify";

    /**
     * Never returns null: a missing channel, a missing method id or malformed JSON all yield an
     * empty list. Domains read before an error stay in the list.
     */
    public static ArrayList<String> parseWhiteListOfDomain(String whitelistJson, String channel, String methodId) {
        ArrayList<String> domains = new ArrayList<>();
        try {
            JSONObject channels = new JSONObject(whitelistJson);
            JSONObject methods = channels.optJSONObject(channel);
            JSONArray list = methods == null ? null : methods.optJSONArray(methodId);
            // The null check sits in the loop condition, so an absent array runs zero times.
            for (int i = 0; list != null && i < list.length(); i++) {
                domains.add(list.getString(i));
            }
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "parseWhiteListOfDomain Exception: " + e.getMessage());
        }
        return domains;
    }

    /** 在后台线程取下白名单，页面域名是名单中某个域名或其子域名即通过 */
    public static void verifyChannelWhitelist(final String whiteListUrl, final String channel, final String methodId,
                                              final String pageUrl, final MethodIDWhiteListVerifyCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean pass = false;
                try {
                    String host = Uri.parse(pageUrl).getHost();
                    for (String domain : parseWhiteListOfDomain(fetch(whiteListUrl), channel, methodId)) {
                        // Requiring a dot before the domain means "a.example.com" matches
                        // "example.com" but "badexample.com" does not. A null or empty host from
                        // an unparsable page URL matches nothing.
                        if (!TextUtils.isEmpty(host) && (host.equals(domain) || host.endsWith("." + domain))) {
                            pass = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    NgWebviewLog.e(TAG, "verifyChannelWhitelist Exception: " + e.getMessage());
                }
                // Exactly one callback runs per call. It runs outside the try, so an exception
                // thrown by the callback is not logged as a verify error.
                if (pass) {
                    callback.onVerifySuccess();
                } else {
                    callback.onVerifyFailed();
                }
            }
        }).start();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // Reads the whole body into memory and decodes it as UTF-8; the connection is closed even
        // on error.
        try (InputStream in = conn.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
