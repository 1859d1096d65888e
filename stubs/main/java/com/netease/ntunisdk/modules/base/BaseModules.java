// Stand-in for the SDK modules' base class: the module host (ModulesManager) creates each module
// with the application context and itself, then hands it the calls addressed to its name.
package com.netease.ntunisdk.modules.base;

import android.content.Context;

import com.netease.ntunisdk.modules.base.call.IModulesCall;

public abstract class BaseModules {
    protected Context context;
    protected IModulesCall modulesCall;

    public BaseModules(Context context, IModulesCall modulesCall) {
        this.context = context;
        this.modulesCall = modulesCall;
    }

    // source: the caller; target: this module's name; json: the call itself (methodId and its
    // arguments). Returns the module's answer.
    public abstract String extendFunc(String source, String target, String json, Object... objects);

    public abstract String getVersion();

    public abstract String getModuleName();
}
