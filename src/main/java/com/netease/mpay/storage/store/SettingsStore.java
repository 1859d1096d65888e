/*
 * Stores the migrate rule's name and page link in a shared settings preferences file. saveRuleInfo
 * writes both keys in one edit, and getRuleInfo reads them back.
 */
package com.netease.mpay.storage.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.storage.module.RuleInfo;

/**
 * Settings the server sent, kept in the app's own preferences.
 */
public class SettingsStore {
    private final SharedPreferences prefs;

    public SettingsStore(Context context) {
        prefs = context.getSharedPreferences("netease_mpay__settings", Context.MODE_PRIVATE);
    }

    public RuleInfo getRuleInfo() {
        // Before any save, both fields come back null, but the RuleInfo itself is never null.
        return new RuleInfo(prefs.getString("rule_name", null), prefs.getString("rule_url", null));
    }

    public void saveRuleInfo(RuleInfo rule) {
        prefs.edit().putString("rule_name", rule.getName()).putString("rule_url", rule.getUrl()).apply();
    }
}
