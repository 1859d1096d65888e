package com.netease.mcount;

import android.content.Context;

import com.netease.ntunisdk.base.SdkMgr;

/**
 * The client-log agent. Its properties (APP_CHANNEL, LOGIN_CHANNEL, ...) are the SDK host's, and a
 * saved client-log line goes to the host's client log.
 */
public class ClientLogAgent {

    private static ClientLogAgent sInstance;

    /** What the game sets up; a field left null is left out of the requests or taken from a property. */
    public final Config config = new Config();

    public static synchronized ClientLogAgent getInst() {
        if (sInstance == null) {
            sInstance = new ClientLogAgent();
        }
        return sInstance;
    }

    public String getPropStr(String key) {
        return SdkMgr.getInst().getPropStr(key);
    }

    public void saveClientLog(Context context, String message) {
        SdkMgr.getInst().saveClientLog(null, message);
    }

    public static class Config {
        public String subAppKey;
        public String appUniqueId;
        public String appChannel;
        public String loginChannel;
    }
}
