/*
 * Builds a DrpfConfig from the server's DRPF JSON, enabling it and keeping that object as its
 * values when one is given.
 */
package com.netease.mcount.drpf;

import org.json.JSONObject;

public class DrpfConfigParser {

    /** null (no "drpf_config") gives a disabled configuration. */
    public static DrpfConfig parse(JSONObject json) {
        DrpfConfig config = new DrpfConfig();
        if (json != null) {
            config.enabled = true;
            config.values = json;
        }
        return config;
    }
}
