// Stand-in for the network diagnosis SDK's settings: the JSON parameters (modules to run, domain
// whitelist...) plus the target URL, timeout and who asks.
package com.netease.pharos.diagnose;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnoseConfig {
    final JSONObject params;
    String url;
    long timeout = 20000;
    String project;
    String requestId;
    String area;
    boolean internUse;
    boolean logOpen;

    private DiagnoseConfig(JSONObject params) {
        this.params = params;
    }

    /** Bad JSON gives the default settings. */
    public static DiagnoseConfig fromJson(String json) {
        try {
            return fromJson(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            return new DiagnoseConfig(new JSONObject());
        }
    }

    public static DiagnoseConfig fromJson(JSONObject json) {
        DiagnoseConfig config = new DiagnoseConfig(json == null ? new JSONObject() : json);
        config.timeout = config.params.optLong("timeout", config.timeout);
        return config;
    }

    public DiagnoseConfig url(String url) {
        this.url = url;
        return this;
    }

    public DiagnoseConfig timeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setInternUse(boolean internUse) {
        this.internUse = internUse;
    }

    public void setLogOpen(boolean logOpen) {
        this.logOpen = logOpen;
    }

    public void setArea(String area) {
        this.area = area;
    }

    DiagnoseConfig copy() {
        DiagnoseConfig copy = fromJson(params.toString());
        copy.url = url;
        copy.timeout = timeout;
        copy.project = project;
        copy.requestId = requestId;
        copy.area = area;
        copy.internUse = internUse;
        copy.logOpen = logOpen;
        return copy;
    }
}
