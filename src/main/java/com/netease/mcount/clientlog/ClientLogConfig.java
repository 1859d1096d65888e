package com.netease.mcount.clientlog;

import com.netease.mcount.drpf.DrpfConfig;

import org.json.JSONObject;

/** The client-log configuration from the server: its "config" object and the DRPF part. */
public class ClientLogConfig {

    public JSONObject values;
    public DrpfConfig drpfConfig;

    public static ClientLogConfig fromJson(JSONObject json) {
        ClientLogConfig config = new ClientLogConfig();
        config.values = json;
        return config;
    }
}
