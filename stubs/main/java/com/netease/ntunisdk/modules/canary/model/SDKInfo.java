// Stand-in for the canary module's registration record of one SDK.
package com.netease.ntunisdk.modules.canary.model;

import java.util.ArrayList;
import java.util.List;

public class SDKInfo {
    private final String name;
    private final String version;
    private final List<Feature> features;

    public SDKInfo(String name, String version, List<Feature> features) {
        this.name = name;
        this.version = version;
        this.features = features != null ? new ArrayList<>(features) : new ArrayList<Feature>();
    }

    public String getName() {
        return name;
    }

    public boolean hasFeature(String key) {
        for (Feature feature : features) {
            if (feature.getKey().equals(key)) {
                return true;
            }
        }
        return false;
    }
}
