/*
 * Immutable j2n report settings read from one JSON object; a null object or absent keys give
 * enable false and a zero threshold.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.layeredconfig.model;

import org.json.JSONObject;

/**
 * JS 到 native 调用耗时（wv_j2n）上报配置
 */
public class J2nConfig {
    private final boolean enable;
    private final long reportThresholdMs;

    public J2nConfig(JSONObject jo) {
        enable = jo != null && jo.optBoolean("enable", false);
        reportThresholdMs = jo == null ? 0 : jo.optLong("reportThresholdMs", 0);
    }

    public boolean isEnable() {
        return enable;
    }

    public long getReportThresholdMs() {
        return reportThresholdMs;
    }
}
