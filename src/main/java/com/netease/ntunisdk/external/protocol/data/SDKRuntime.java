package com.netease.ntunisdk.external.protocol.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * What the protocol module knows of the running game.
 */
public class SDKRuntime {
    private static final SDKRuntime sInstance = new SDKRuntime();
    private Context mContext;

    public static SDKRuntime getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    // Class name of the game's launcher activity, or null before init
    public String getGameLauncherActivity() {
        if (mContext == null) {
            return null;
        }
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        ComponentName component = intent == null ? null : intent.getComponent();
        return component == null ? null : component.getClassName();
    }
}
