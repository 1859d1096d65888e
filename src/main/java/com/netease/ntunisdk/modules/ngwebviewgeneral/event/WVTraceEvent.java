/*
 * Builds one event as a JSONObject whose "event" key holds the name; put chains further keys, and
 * toString yields the JSON text.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条上报事件：事件名加键值
 */
public class WVTraceEvent {
    private final JSONObject data = new JSONObject();

    public WVTraceEvent(String name) {
        put("event", name);
    }

    /**
     * The same key again replaces the earlier value, and a null value removes the key.
     */
    public WVTraceEvent put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            // key is never null here
        }
        return this;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
