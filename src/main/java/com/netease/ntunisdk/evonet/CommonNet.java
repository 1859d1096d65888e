package com.netease.ntunisdk.evonet;

import com.netease.ntunisdk.evonet.core.HttpImpl;

import java.util.Map;

/**
 * Entry point for plain requests: runs them through HttpImpl with the options of a NetConfig.
 */
public class CommonNet {
    private static final CommonNet sInstance = new CommonNet();

    public static CommonNet getInstance() {
        return sInstance;
    }

    public Response get(String url, Map<String, String> headers, NetConfig config) {
        if (config == null) {
            config = NetConfig.getDefault();
        }
        return new HttpImpl().connect(NetMethod.GET, url, null, headers, null, config.connection_timeout,
                config.socket_timeout, config.cacheMode, config.queueName);
    }
}
