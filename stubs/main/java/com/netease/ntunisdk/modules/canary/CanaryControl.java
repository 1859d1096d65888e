// Stand-in for the canary (gray release) module: SDKs register their features; a feature is on
// only when it is registered and the canary config, which the canary server would push, turns it on.
package com.netease.ntunisdk.modules.canary;

import com.netease.ntunisdk.modules.canary.model.Feature;
import com.netease.ntunisdk.modules.canary.model.FeatureContext;
import com.netease.ntunisdk.modules.canary.model.SDKInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CanaryControl {
    private static final CanaryControl sInstance = new CanaryControl();

    private final Map<String, SDKInfo> sdks = new HashMap<>();
    private final Map<String, Set<String>> enabled = new HashMap<>();

    public static CanaryControl getInstance() {
        return sInstance;
    }

    public synchronized void registerSDK(SDKInfo info) {
        sdks.put(info.getName(), info);
    }

    /**
     * Takes the canary config as the server sends it: {"<sdk>": ["<enabled feature key>", ...]}.
     */
    public synchronized void applyConfig(String json) throws JSONException {
        enabled.clear();
        JSONObject config = new JSONObject(json);
        Iterator<String> names = config.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONArray keys = config.getJSONArray(name);
            Set<String> set = new HashSet<>();
            for (int i = 0; i < keys.length(); i++) {
                set.add(keys.getString(i));
            }
            enabled.put(name, set);
        }
    }

    public synchronized boolean isFeatureEnabledSync(String sdkName, String key, FeatureContext context) {
        SDKInfo info = sdks.get(sdkName);
        if (info == null || !info.hasFeature(key)) {
            return false;
        }
        Set<String> keys = enabled.get(sdkName);
        return keys != null && keys.contains(key);
    }
}
