package com.netease.mpay.storage.module;

/**
 * The name and page of the rule a migrate asks to agree to.
 */
public class RuleInfo {
    private final String name;
    private final String url;

    public RuleInfo(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
