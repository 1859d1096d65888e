package com.netease.mpay.runtime;

import android.content.Context;

/**
 * Process-wide state of the account SDK: the application context and whether back is disabled.
 */
public class AppRuntime {
    private static final AppRuntime instance = new AppRuntime();
    private Context context;
    private boolean backDisabled;

    public static AppRuntime getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public boolean isBackDisabled() {
        return backDisabled;
    }
}
