// Stand-in for the gray-release switch. Its server is not here, so each feature answers as it
// was registered (a feature registered without a switch is off), or as setSwitch, which plays the
// server's answer (a script line), says.
package com.netease.ntunisdk.modules.canary;

import com.netease.ntunisdk.modules.base.utils.LogModule;
import com.netease.ntunisdk.modules.canary.model.Feature;
import com.netease.ntunisdk.modules.canary.model.FeatureContext;
import com.netease.ntunisdk.modules.canary.model.SDKInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CanaryControl {
    private static final CanaryControl INST = new CanaryControl();

    private final Map<String, SDKInfo> sdks = new ConcurrentHashMap<>();
    private final Map<String, Boolean> switches = new ConcurrentHashMap<>();

    public static CanaryControl getInstance() {
        return INST;
    }

    /** The server's switch for an SDK's feature; it stands over the registered one. */
    public static void setSwitch(String sdk, String key, boolean on) {
        INST.switches.put(sdk + "/" + key, on);
    }

    public void registerSDK(SDKInfo info) {
        sdks.put(info.name, info);
    }

    public boolean isFeatureEnabledSync(String sdk, String key, FeatureContext context) {
        SDKInfo info = sdks.get(sdk);
        Feature feature = info == null ? null : info.getFeature(key);
        Boolean on = switches.get(sdk + "/" + key);
        boolean enabled = feature != null && (on != null ? on : feature.isEnabledFor(context));
        LogModule.d("UniSDK CanaryControl", sdk + "/" + key + ": " + enabled);
        return enabled;
    }
}
