// Stand-in for the SDK module host as a module sees it: where a module sends its answers.
package com.netease.ntunisdk.modules.base.call;

public interface IModulesCall {
    void callback(String source, String target, String json);
}
