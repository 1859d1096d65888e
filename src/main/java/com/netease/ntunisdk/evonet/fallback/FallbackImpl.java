/*
 * Fetches a JSON server list and merges it into the shared per-domain records held by SDKContext.
 * getFallbackList uses the configured fallback URL or builds one from the list name, then issues a
 * GET through CommonNet with memory caching. It reads each top-level key of the reply as a domain
 * name. Each object value goes to parseFallbackItem, which adds IP addresses, accelerated and
 * fallback domains, and an optional test URL and expected response to the DomainInfo from
 * getOrCreateDomain.
 */
package com.netease.ntunisdk.evonet.fallback;

import android.text.TextUtils;

import com.netease.ntunisdk.evonet.CommonNet;
import com.netease.ntunisdk.evonet.NetConfig;
import com.netease.ntunisdk.evonet.Response;
import com.netease.ntunisdk.evonet.base.Logger;
import com.netease.ntunisdk.evonet.core.DomainInfo;
import com.netease.ntunisdk.evonet.core.SDKContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FallbackImpl {

    /**
     * Latched to true on the first call and never reset, so each instance fetches at most once,
     * even when that fetch fails.
     */
    private AtomicBoolean hasFallback = new AtomicBoolean(false);

    /**
     * fetch server list
     *
     * @param listName name of the default server list, used when no fallback url is configured
     */
    public synchronized void getFallbackList(String listName) {
        if (hasFallback.get()) {
            Logger.d("has fetch server list");
            return;
        }
        // Set before any network work, so a null body or bad JSON still counts as done; because
        // the method is synchronized, a concurrent second caller waits and then returns at the
        // check above.
        hasFallback.set(true);

        String url = SDKContext.getInstance().getFallbackUrl();
        if (TextUtils.isEmpty(url)) {
            // For example, a listName of "abc" gives a URL whose path ends in "/abc.list".
            url = "https://update.vendor.example/" + listName + ".list";
            Logger.d("fallback url is empty, use default fallback url:" + url);
        }

        Logger.d("fetch server list from:" + url);

        NetConfig netConfig = new NetConfig(0, 0)
                .setCacheMode(NetConfig.CACHE_MODE_MEMORY);

        Response response = CommonNet.getInstance().get(url, new HashMap<>(), netConfig);

        Logger.i("result:" + response.httpBody);

        // A missing body leaves every DomainInfo untouched.
        if (response.httpBody == null) {
            return;
        }

        // Only the JSONObject constructor can throw here, so a body that is not a JSON object is
        // logged and nothing is merged; empty keys and non-object values are skipped one by one.
        try {
            JSONObject json = new JSONObject(response.httpBody);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String domain = iterator.next();
                if (TextUtils.isEmpty(domain)) {
                    continue;
                }
                JSONObject item = json.optJSONObject(domain);
                if (item == null) {
                    continue;
                }
                DomainInfo domainInfo = SDKContext.getInstance().getOrCreateDomain(domain);
                parseFallbackItem(domainInfo, item);
                Logger.d("ip:" + domainInfo.toString());
            }
        } catch (JSONException e) {
            Logger.logStackTrace(e);
        }
    }

    /**
     * Only adds to the record: each array appends its entries, and the test URL and response are
     * set only when present and non-empty, so an item that omits them keeps earlier values.
     */
    public void parseFallbackItem(DomainInfo domainInfo, JSONObject item) {
        JSONArray ips = item.optJSONArray("ip_addresses");
        if (ips != null) {
            for (int i = 0; i < ips.length(); i++) {
                domainInfo.addIpAddress(ips.optString(i), "anycast_ip");
            }
        }

        JSONArray accDomains = item.optJSONArray("domain_addr");
        if (accDomains != null) {
            for (int i = 0; i < accDomains.length(); i++) {
                domainInfo.addFallbackAccDomain(accDomains.optString(i));
            }
        }

        JSONArray fallbackDomains = item.optJSONArray("fallback_domain");
        if (fallbackDomains != null) {
            for (int i = 0; i < fallbackDomains.length(); i++) {
                domainInfo.addFallbackDomain(fallbackDomains.optString(i));
            }
        }

        String testUrl = item.optString("url", null);
        if (!TextUtils.isEmpty(testUrl)) {
            domainInfo.setTestUrl(testUrl);
        }
        String testResponse = item.optString("response", null);
        if (!TextUtils.isEmpty(testResponse)) {
            domainInfo.setTestResponse(testResponse);
        }

        if (domainInfo.supportSpeedTest()) {
            Logger.i(String.format("[%s] 支持测速: url=%s, response=%s", domainInfo.getDomain(), testUrl, testResponse));
        } else {
            Logger.d(String.format("[%s] 不支持测速（缺少 url 或 response）", domainInfo.getDomain()));
        }
    }
}
