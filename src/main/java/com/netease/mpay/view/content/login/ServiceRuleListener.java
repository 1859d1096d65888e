package com.netease.mpay.view.content.login;

/**
 * Opens the service rule in place of the host's openServiceRule.
 */
public interface ServiceRuleListener {
    void onServiceRuleClick();
}
