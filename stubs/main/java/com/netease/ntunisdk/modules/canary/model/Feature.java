// Stand-in for a gray-release feature: its switch (off when null), the attributes a caller must
// have for it (none when null) and a description.
package com.netease.ntunisdk.modules.canary.model;

import java.util.Map;

public class Feature {
    final String key;
    final Boolean enabled;
    final Map<String, String> conditions;
    final String description;

    public Feature(String key, Boolean enabled, Map<String, String> conditions, String description) {
        this.key = key;
        this.enabled = enabled;
        this.conditions = conditions;
        this.description = description;
    }

    // On when switched on and every condition matches the context.
    public boolean isEnabledFor(FeatureContext context) {
        if (enabled == null || !enabled) {
            return false;
        }
        if (conditions != null) {
            for (Map.Entry<String, String> c : conditions.entrySet()) {
                if (!c.getValue().equals(context.attributes.get(c.getKey()))) {
                    return false;
                }
            }
        }
        return true;
    }
}
