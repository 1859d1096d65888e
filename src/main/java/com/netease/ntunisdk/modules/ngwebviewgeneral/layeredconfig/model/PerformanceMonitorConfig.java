/*
 * Immutable performance-monitor settings: a whitelist of URL substrings and the white-screen
 * switch, which fall back to an empty list and a disabled switch when the object or its keys are
 * absent.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.layeredconfig.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 性能监控配置：生效的 url 白名单（为空时全部生效）与各项监控开关
 */
public class PerformanceMonitorConfig {
    private final List<String> urlWhitelist = new ArrayList<>();
    private final Switch wvWhiteScreen;

    public PerformanceMonitorConfig(JSONObject jo) {
        JSONArray list = jo == null ? null : jo.optJSONArray("urlWhitelist");
        for (int i = 0; list != null && i < list.length(); i++) {
            urlWhitelist.add(list.optString(i));
        }
        wvWhiteScreen = new Switch(jo == null ? null : jo.optJSONObject("wvWhiteScreen"));
    }

    public boolean isUrlMatchWhitelist(String url) {
        // An empty whitelist matches every URL, null included. Otherwise a URL matches when it
        // contains any entry, e.g. entry "/act/" matches "h5/act/index".
        if (urlWhitelist.isEmpty()) {
            return true;
        }
        // With a non-empty whitelist, a null URL never matches.
        if (url == null) {
            return false;
        }
        for (String item : urlWhitelist) {
            if (url.contains(item)) {
                return true;
            }
        }
        return false;
    }

    public Switch getWvWhiteScreen() {
        return wvWhiteScreen;
    }

    /**
     * On/off flag for one monitor; it is off unless its object has enable set to true.
     */
    public static class Switch {
        private final boolean enable;

        Switch(JSONObject jo) {
            enable = jo != null && jo.optBoolean("enable", false);
        }

        public boolean isEnable() {
            return enable;
        }
    }
}
