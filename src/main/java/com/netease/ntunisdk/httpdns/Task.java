/*
 * Reads one resolve request from the caller's JSON into final fields, filling defaults for missing
 * keys, and gives it a random UUID as task id. isValid tells whether a domain was found, and the
 * callback is kept for whatever runs the task.
 */
package com.netease.ntunisdk.httpdns;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.UUID;

/**
 * One resolve request, read from the caller's JSON.
 */
public class Task {

    public interface TaskCallback {
        void onResult(int code, Call call, Result result);
    }

    private final String mTaskId = UUID.randomUUID().toString();
    private final String mDoamin;
    private final int mTimeout;
    private final String mHttpDnsOnly;
    private final String mOversea;
    private final String mToken;
    private final String mProjectCode;
    private final String mAppid;
    private final String mSource;
    private final JSONObject mDiagnoseParams;
    private final TaskCallback mTaskCallback;

    public Task(JSONObject req, TaskCallback callback) {
        // optString gives an empty string for a missing domain, which isValid rejects.
        String domain = req.optString("domain");
        // A whole url names its host
        if (domain.startsWith("http://") || domain.startsWith("https://")) {
            domain = Uri.parse(domain).getHost();
        }
        mDoamin = domain;
        // In seconds, default 6; zero or negative values are raised to 1, e.g. -5 gives 1.
        mTimeout = Math.max(1, req.optInt("timeout", 6));
        // When absent, httpdnsonly is "true" and oversea is "0", while token, project, appid and
        // source become empty strings.
        mHttpDnsOnly = req.optString("httpdnsonly", "true");
        mOversea = req.optString("oversea", "0");
        mToken = req.optString("token");
        mProjectCode = req.optString("project");
        mAppid = req.optString("appid");
        mSource = req.optString("source");
        // Null when diagnose_params is absent or not a JSON object.
        mDiagnoseParams = req.optJSONObject("diagnose_params");
        mTaskCallback = callback;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(mDoamin);
    }

    public String getmTaskId() {
        return mTaskId;
    }

    public String getmDoamin() {
        return mDoamin;
    }

    public int getmTimeout() {
        return mTimeout;
    }

    public String getmHttpDnsOnly() {
        return mHttpDnsOnly;
    }

    public String getmOversea() {
        return mOversea;
    }

    public String getmToken() {
        return mToken;
    }

    public String getmProjectCode() {
        return mProjectCode;
    }

    public String getmAppid() {
        return mAppid;
    }

    public String getmSource() {
        return mSource;
    }

    public JSONObject getDiagnoseParams() {
        return mDiagnoseParams;
    }

    public TaskCallback getmTaskCallback() {
        return mTaskCallback;
    }

    @Override
    public String toString() {
        return "Task{" + mTaskId + ", " + mDoamin + ", timeout=" + mTimeout + ", httpdnsonly=" + mHttpDnsOnly
                + ", oversea=" + mOversea + "}";
    }
}
