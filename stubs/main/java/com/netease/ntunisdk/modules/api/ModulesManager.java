// Stand-in for the SDK module host: it creates this app's modules by class name, hands each the
// calls addressed to its name, and hands the modules' answers to the callbacks callers register.
package com.netease.ntunisdk.modules.api;

import android.app.ActivityThread;
import android.content.Context;

import com.netease.ntunisdk.modules.base.BaseModules;
import com.netease.ntunisdk.modules.base.call.IModulesCall;
import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModulesManager implements IModulesCall {
    private static final String TAG = "UniSDK ModulesManager";

    // The modules this app ships; one that is missing or fails to load is left out.
    private static final String[] MODULES = {
            "com.netease.ntunisdk.modules.personalinfolist.PersonalInfoListModule"};

    private static final ModulesManager INST = new ModulesManager();

    private final Map<String, BaseModules> modules = new ConcurrentHashMap<>();
    private final Map<String, ModulesCallback> callbacks = new ConcurrentHashMap<>();
    private Context context;

    public static ModulesManager getInst() {
        return INST;
    }

    // Repeat calls with the same application keep the modules already made.
    public synchronized void init(Context ctx) {
        Context appCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (appCtx == context) {
            return;
        }
        reInit(appCtx);
    }

    // Makes the modules again with this context (as a page in another process needs them).
    public synchronized void reInit(Context ctx) {
        context = ctx;
        modules.clear();
        for (String name : MODULES) {
            try {
                BaseModules module = (BaseModules) Class.forName(name)
                        .getConstructor(Context.class, IModulesCall.class).newInstance(ctx, this);
                modules.put(module.getModuleName(), module);
            } catch (Throwable t) {
                LogModule.i(TAG, "module " + name + " not loaded: " + t);
            }
        }
    }

    // A call before init makes the modules with the running application. An unknown module
    // answers "".
    public String extendFunc(String source, String target, String json) {
        Context app = ActivityThread.currentApplication();
        if (context == null && app != null) {
            init(app);
        }
        BaseModules module = modules.get(target);
        if (module == null) {
            LogModule.i(TAG, "extendFunc: no module " + target + " (from " + source + ")");
            return "";
        }
        return module.extendFunc(source, target, json);
    }

    public void addModuleCallback(String source, String target, ModulesCallback callback) {
        callbacks.put(source + "/" + target, callback);
    }

    // An answer from target to source goes to the callback that source registered for target.
    @Override
    public void callback(String source, String target, String json) {
        ModulesCallback callback = callbacks.get(source + "/" + target);
        if (callback == null) {
            LogModule.i(TAG, "callback: none registered for " + source + "/" + target + ": " + json);
            return;
        }
        callback.extendFuncCallback(source, target, json);
    }
}
