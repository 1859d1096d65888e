/*
 * A process-wide registry that gives each callback object a random UUID and hands the object back
 * exactly once.
 */
package com.netease.ntunisdk.paylib.model;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 回调登记：支付页面凭 id 取回发起方的回调，取回即移除，每个回调只交出一次
 */
public class CallbackManager {
    private static final CallbackManager sInstance = new CallbackManager();

    /**
     * A concurrent map lets registration and retrieval run on any thread without locking.
     */
    private final Map<String, Object> callbacks = new ConcurrentHashMap<>();

    public static CallbackManager getInstance() {
        return sInstance;
    }

    public String registerCallback(Object callback) {
        String id = UUID.randomUUID().toString();
        callbacks.put(id, callback);
        return id;
    }

    public <T> T getCallback(String id, Class<T> type) {
        // remove makes retrieval one-shot, so a second call with the same id returns null; a null
        // id returns null without touching the map.
        Object callback = id != null ? callbacks.remove(id) : null;
        // An object of the wrong type has already been removed from the map, and null is returned
        // for it.
        return type.isInstance(callback) ? type.cast(callback) : null;
    }
}
