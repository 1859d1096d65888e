package com.netease.ntunisdk.httpdns.anycast;

/**
 * The HTTPDNS server addresses, as JSON {"mainland":[ip...],"oversea":[ip...]}. The host hands
 * them in; without them HTTPDNS has no server.
 */
public class AnyCastProxy {
    private static final AnyCastProxy sInstance = new AnyCastProxy();
    private volatile String mConfigContent;

    public static AnyCastProxy getInstance() {
        return sInstance;
    }

    public String getConfigContent() {
        return mConfigContent;
    }

    public void setConfigContent(String configContent) {
        mConfigContent = configContent;
    }
}
