/*
 * Names the three accepted queue names and defines QueueItem, a queued request that marshal turns
 * into a JSON string and unmarshal restores from one.
 */
package com.netease.ntunisdk.evonet;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The named request queues (PAY, UniSDK, LOG) and the item they hold.
 */
public class CommonNetQueue {

    public static boolean isValidQueueName(String queueName) {
        // Exact, case-sensitive match, so null or "pay" is rejected.
        return "PAY".equals(queueName) || "UniSDK".equals(queueName) || "LOG".equals(queueName);
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    /**
     * One queued request; marshal/unmarshal give its stored form.
     */
    public static class QueueItem {
        /**
         * Each new item gets a random UUID; unmarshal replaces it with the stored id.
         */
        public String id = UUID.randomUUID().toString();
        public NetMethod method;
        public String url;
        public Map<String, String> bodyPairs = new LinkedHashMap<>();
        private String bodyStr;

        public String getBodyStr() {
            return bodyStr;
        }

        public String marshal() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", id);
            // org.json's put with a null value removes the key, so a null method, url or body is
            // simply absent from the output, and unmarshal's opt reads then give null for it.
            json.put("method", method == null ? null : method.value);
            json.put("url", url);
            json.put("body", bodyStr);
            json.put("bodyPairs", new JSONObject(bodyPairs));
            return json.toString();
        }

        public void unmarshal(String data) throws JSONException {
            JSONObject json = new JSONObject(data);
            id = json.getString("id");
            // A missing method reads as "", which matches no NetMethod value, so method stays
            // null.
            String m = json.optString("method");
            method = null;
            for (NetMethod netMethod : NetMethod.values()) {
                if (netMethod.value.equals(m)) {
                    method = netMethod;
                }
            }
            // With null as the fallback, a missing url or body comes back as null rather than "".
            url = json.optString("url", null);
            bodyStr = json.optString("body", null);
            bodyPairs = new LinkedHashMap<>();
            JSONObject pairs = json.optJSONObject("bodyPairs");
            if (pairs != null) {
                Iterator<String> keys = pairs.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values are read with optString, so a non-string value comes back in its
                    // string form.
                    bodyPairs.put(key, pairs.optString(key));
                }
            }
            // getString already throws when id is missing; this also rejects an empty id, but only
            // after the other fields have been overwritten.
            if (TextUtils.isEmpty(id)) {
                throw new JSONException("no id");
            }
        }
    }
}
