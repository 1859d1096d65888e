package com.netease.mcount.drpf;

import org.json.JSONObject;

/** The DRPF (data report) part of the configuration: off when the server sends none. */
public class DrpfConfig {

    public boolean enabled;
    public JSONObject values = new JSONObject();
}
