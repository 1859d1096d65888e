// Stand-in for the SDK module host's callback: a module's answer to the caller that registered it.
package com.netease.ntunisdk.modules.api;

public interface ModulesCallback {
    void extendFuncCallback(String source, String target, String message);
}
