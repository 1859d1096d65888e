package com.netease.mpay;

import java.util.HashMap;

/**
 * Settings the game hands to the account SDK with a page launch: config values by id (20001 Alipay
 * auth app id, 20002 YiDun business id) and the feature switches.
 */
public class MpayConfig {
    public final HashMap<Integer, String> values = new HashMap<>();
    public boolean doulinkEnabled;

    public MpayConfig set(int key, String value) {
        values.put(key, value);
        return this;
    }
}
