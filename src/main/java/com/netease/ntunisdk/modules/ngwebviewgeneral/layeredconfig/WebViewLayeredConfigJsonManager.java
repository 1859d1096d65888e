/*
 * Parses the init-configuration JSON into two immutable models, j2n timing-report settings and
 * performance-monitor settings, and serves them from one shared instance. Both start as models
 * built from null, so they read as disabled before any parse. A successful parse replaces both
 * models together.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.layeredconfig;

import android.text.TextUtils;

import com.netease.ntunisdk.modules.ngwebviewgeneral.layeredconfig.model.J2nConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.layeredconfig.model.PerformanceMonitorConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分层配置（初始化配置 JSON）：j2n 耗时上报与性能监控
 */
public class WebViewLayeredConfigJsonManager {
    private static final String TAG = "WebViewLayeredConfig";
    private static final WebViewLayeredConfigJsonManager sInstance = new WebViewLayeredConfigJsonManager();

    private J2nConfig j2nConfig = new J2nConfig(null);
    private PerformanceMonitorConfig performanceMonitorConfig = new PerformanceMonitorConfig(null);

    public static WebViewLayeredConfigJsonManager getInstance() {
        return sInstance;
    }

    public void parse(String json) {
        // Null or empty input keeps the current models rather than resetting them to defaults.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(json);
            // A missing key makes optJSONObject return null, which each model constructor turns
            // into its disabled defaults.
            j2nConfig = new J2nConfig(jo.optJSONObject("j2n"));
            performanceMonitorConfig = new PerformanceMonitorConfig(jo.optJSONObject("performanceMonitor"));
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, so on malformed JSON both previous
            // models stay in place and the error is only logged.
            NgWebviewLog.e(TAG, "parse JSONException: " + e.getMessage());
        }
    }

    public boolean isJ2nEffectiveEnabled() {
        return j2nConfig.isEnable();
    }

    public J2nConfig getJ2nConfig() {
        return j2nConfig;
    }

    public PerformanceMonitorConfig getPerformanceMonitorConfig() {
        return performanceMonitorConfig;
    }
}
