// Stand-in for the canary module's feature description.
package com.netease.ntunisdk.modules.canary.model;

public class Feature {
    private final String key;
    private final Object defaultValue;
    private final Object rule;
    private final String desc;

    public Feature(String key, Object defaultValue, Object rule, String desc) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.rule = rule;
        this.desc = desc;
    }

    public String getKey() {
        return key;
    }
}
