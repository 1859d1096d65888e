package com.netease.ntunisdk.httpdns;

import org.json.JSONObject;

/**
 * Result of one resolve: the final code of the task and its result JSON ("httpdnsips", "dnsips").
 */
public interface HttpDnsCallBack {
    void onResult(int errorCode, JSONObject result);
}
