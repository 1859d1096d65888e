/*
 * Builds the result JSON of one resolve task through typed adders, each writing one key under a
 * lock so adders on different threads do not interleave. The domain, task id and call kept in
 * fields are never written into the JSON.
 */
package com.netease.ntunisdk.httpdns;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result JSON of one resolve task.
 */
public class Result {
    private final JSONObject mResult = new JSONObject();
    private String mDomain;
    private String mTaskId;
    private Call mCall;

    /**
     * org.json removes the key when the value is null, so e.g. addDomain(null) erases an earlier
     * domain.
     */
    private synchronized void put(String key, Object value) {
        try {
            mResult.put(key, value);
        } catch (JSONException e) {
            // keys are never null here
        }
    }

    public void addDomain(String domain) {
        put("domain", domain);
    }

    public void addHttpDnsIps(JSONObject ips) {
        put("httpdnsips", ips);
    }

    public void addDnsIps(JSONObject ips) {
        put("dnsips", ips);
    }

    public void addDiagnose(JSONObject diagnose) {
        if (diagnose != null) {
            put("diagnose", diagnose);
        }
    }

    public void setmCode(int code) {
        put("code", code);
    }

    public void setmDomain(String domain) {
        mDomain = domain;
    }

    public void setmTaskId(String taskId) {
        mTaskId = taskId;
    }

    public void setmCall(Call call) {
        mCall = call;
    }

    public JSONObject getResult() {
        return mResult;
    }

    @Override
    public String toString() {
        return mResult.toString();
    }
}
