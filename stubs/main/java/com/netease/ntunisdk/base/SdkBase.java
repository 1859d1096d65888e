// Stand-in for the SDK host's channel base class. The host (SdkMgr) and every plug-in it loads
// extend it; the properties are the host's, and each channel keeps its own features.
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SdkBase {
    private final Map<String, Boolean> features = new ConcurrentHashMap<>();

    protected Context myCtx;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract String getChannel();

    public abstract String getSDKVersion();

    protected abstract String getUniSDKVersion();

    public abstract void login();

    public abstract void logout();

    public abstract void openManager();

    public abstract void upLoadUserInfo();

    public abstract void checkOrder(OrderInfo order);

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    // A channel that serves extend calls overrides this; others ignore them.
    public void extendFunc(String json) {
    }

    protected void gameLoginSuccess() {
    }

    public void setFeature(String name, boolean value) {
        features.put(name, value);
    }

    public boolean hasFeature(String name) {
        Boolean value = features.get(name);
        return value != null && value;
    }

    private Map<String, String> props() {
        return this instanceof SdkMgr ? ((SdkMgr) this).propTable : SdkMgr.getInst().propTable;
    }

    public String getPropStr(String key) {
        return key == null ? null : props().get(key);
    }

    public String getPropStr(String key, String def) {
        String value = getPropStr(key);
        return value == null ? def : value;
    }

    // A null value removes the property.
    public void setPropStr(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            props().remove(key);
        } else {
            props().put(key, value);
        }
    }

    public int getPropInt(String key, int def) {
        try {
            return Integer.parseInt(getPropStr(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }

    // A plug-in's extend call goes to the host, which hands it to every channel.
    public void ntExtendFunc(String json) {
        SdkMgr.getInst().ntExtendFunc(json);
    }

    public void ntExtendFunc(String json, Activity activity) {
        SdkMgr.getInst().ntExtendFunc(json, activity);
    }

    // A channel's answer to an extend call goes back through the host to the game.
    public void extendFuncCall(String json) {
        SdkMgr.getInst().extendFuncCall(json);
    }

    public void saveClientLog(OrderInfo order, String extras) {
        SdkMgr.getInst().saveClientLog(order, extras);
    }
}
