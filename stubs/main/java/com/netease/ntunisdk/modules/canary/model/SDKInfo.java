// Stand-in for an SDK's entry in the gray-release switch: its name, version and features.
package com.netease.ntunisdk.modules.canary.model;

import java.util.ArrayList;
import java.util.List;

public class SDKInfo {
    public final String name;
    public final String version;
    public final List<Feature> features;

    public SDKInfo(String name, String version, List<Feature> features) {
        this.name = name;
        this.version = version;
        this.features = features == null ? new ArrayList<Feature>() : new ArrayList<>(features);
    }

    public Feature getFeature(String key) {
        for (Feature f : features) {
            if (f.key.equals(key)) {
                return f;
            }
        }
        return null;
    }
}
