package com.netease.ntunisdk.evonet;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.evonet.base.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Persists queue items and the resend/delay id lists in SharedPreferences,
 * one preferences file per queue name.
 */
public class CommonNetQueueCache {
    
    /**
     * Log tag for every message from this class.
     */
    private static final String TAG = "UniSDK_QueueCache";
    
    /**
     * Item keys are "item_" + id. getCachedItemCount counts keys by this prefix, so no other key
     * stored here may start with it.
     */
    private static final String KEY_QUEUE_ITEM_PREFIX = "item_";
    /**
     * The resend list is one comma-joined string under this key. Delay lists also begin with this
     * word (see buildDelayQueueKey) and live in the same file.
     */
    private static final String KEY_QUEUE_RESEND = "resend";
    private static final String KEY_QUEUE_DELAY = "delay";
    
    private final Context context;
    private final String queueName;
    /**
     * Volatile so the double-checked read in getSharedPref sees a fully assigned instance without
     * taking the lock.
     */
    private volatile SharedPreferences sp;
    private final Object spLock = new Object();
    
    /**
     * Constructor
     * 
     * @param context Application context
     * @param queueName Queue name for SharedPreferences namespace
     */
    public CommonNetQueueCache(Context context, String queueName) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (TextUtils.isEmpty(queueName)) {
            throw new IllegalArgumentException("Queue name cannot be empty");
        }
        
        // Keeping the application context lets the cache outlive the caller's context without
        // pinning it in memory.
        this.context = context.getApplicationContext();
        this.queueName = queueName;
        // Initialize SharedPreferences eagerly
        getSharedPref();
    }
    
    /**
     * Save a queue item to persistent storage
     * 
     * @param item Queue item to save
     * @return true if saved successfully, false otherwise
     */
    public boolean saveItem(CommonNetQueue.QueueItem item) {
        if (item == null) {
            Logger.w(TAG, "saveItem: item is null");
            return false;
        }
        
        // An empty result means failure: marshalItem returns "" for a null item or when marshal
        // throws.
        String data = marshalItem(item);
        if (TextUtils.isEmpty(data)) {
            Logger.w(TAG, "saveItem: marshal failed for id=" + item.id);
            // Remove any stale data stored under this id
            getSharedPref().edit().remove(KEY_QUEUE_ITEM_PREFIX + item.id).apply();
            return false;
        }
        
        // apply() writes to disk asynchronously, so true means the in-memory preferences were
        // updated, not that the write has finished.
        getSharedPref().edit()
                .putString(KEY_QUEUE_ITEM_PREFIX + item.id, data)
                .apply();
        
        Logger.d(TAG, "saveItem: saved id=" + item.id);
        return true;
    }
    
    /**
     * Restore a queue item from persistent storage
     * 
     * @param queueId Queue item ID
     * @return QueueItem if found and valid, null otherwise
     */
    public CommonNetQueue.QueueItem restoreItem(String queueId) {
        if (TextUtils.isEmpty(queueId)) {
            return null;
        }
        
        // A missing key and a stored "" are treated the same: no item.
        String data = getSharedPref().getString(KEY_QUEUE_ITEM_PREFIX + queueId, "");
        if (TextUtils.isEmpty(data)) {
            Logger.d(TAG, "restoreItem: no data for id=" + queueId);
            return null;
        }
        
        CommonNetQueue.QueueItem item = CommonNetQueue.NewQueueItem();
        try {
            item.unmarshal(data);
            
            // Validate restored item
            if (item.method == null) {
                // Unlike the POST check below, this leaves the stored entry in place.
                Logger.d(TAG, "restoreItem: invalid method for id=" + queueId);
                return null;
            }
            
            // A POST with neither a body string nor body pairs is deleted from storage, so it is
            // dropped for good rather than restored later.
            if (item.method == NetMethod.POST && 
                TextUtils.isEmpty(item.getBodyStr()) && 
                (item.bodyPairs == null || item.bodyPairs.isEmpty())) {
                Logger.d(TAG, "restoreItem: POST without body, id=" + queueId);
                removeItem(queueId);
                return null;
            }
            
            Logger.d(TAG, "restoreItem: restored id=" + queueId);
            return item;
            
        } catch (Exception e) {
            // Cached data is kept; the caller decides how to proceed
            Logger.e(TAG, "restoreItem: unmarshal failed for id=" + queueId 
                    + ", error=" + e.getMessage());
            return null;
        }
    }
    
    /**
     * Remove a queue item from persistent storage
     * 
     * @param queueId Queue item ID to remove
     */
    public void removeItem(String queueId) {
        if (TextUtils.isEmpty(queueId)) {
            return;
        }
        
        getSharedPref().edit()
                .remove(KEY_QUEUE_ITEM_PREFIX + queueId)
                .apply();
        
        Logger.d(TAG, "removeItem: removed id=" + queueId);
    }
    
    /**
     * Add a queue ID to the resend queue
     * 
     * @param queueId Queue item ID to add
     */
    public void addToResendQueue(String queueId) {
        if (TextUtils.isEmpty(queueId)) {
            return;
        }
        
        // Duplicates are not checked. Adding the same id twice stores it twice, and getResendQueue
        // then returns it twice.
        synchronized (spLock) {
            String queueIds = getSharedPref().getString(KEY_QUEUE_RESEND, "");
            if (TextUtils.isEmpty(queueIds)) {
                queueIds = queueId;
            } else {
                queueIds = queueIds + "," + queueId;
            }
            
            getSharedPref().edit().putString(KEY_QUEUE_RESEND, queueIds).apply();
        }
        Logger.d(TAG, "addToResendQueue: added id=" + queueId);
    }
    
    /**
     * Add multiple queue IDs to the resend queue at once
     * 
     * @param queueIds Comma-separated queue IDs to add
     */
    public void addToResendQueueBatch(String queueIds) {
        if (TextUtils.isEmpty(queueIds)) {
            return;
        }
        
        // The batch string is appended as is. For example, "a" plus "b,c" gives "a,b,c". Blank
        // entries such as in "b,,c" are dropped only when read back by parseIdList.
        synchronized (spLock) {
            String existingIds = getSharedPref().getString(KEY_QUEUE_RESEND, "");
            if (TextUtils.isEmpty(existingIds)) {
                existingIds = queueIds;
            } else {
                existingIds = existingIds + "," + queueIds;
            }
            
            getSharedPref().edit().putString(KEY_QUEUE_RESEND, existingIds).apply();
        }
        // String.split drops trailing empty strings, so "b,c," is logged as 2 items.
        Logger.d(TAG, "addToResendQueueBatch: added " + queueIds.split(",").length + " items");
    }
    
    /**
     * Get all queue IDs in the resend queue
     * 
     * @return List of queue item IDs
     */
    public List<String> getResendQueue() {
        String queueIds = getSharedPref().getString(KEY_QUEUE_RESEND, "");
        return parseIdList(queueIds);
    }
    
    /**
     * Clear the resend queue
     */
    public void clearResendQueue() {
        // Writes "" rather than removing the key; every reader treats "" as an empty list.
        getSharedPref().edit().putString(KEY_QUEUE_RESEND, "").apply();
        Logger.d(TAG, "clearResendQueue: cleared");
    }
    
    /**
     * Add an item to a tagged delay queue
     * 
     * @param queueId Queue item ID
     * @param tag Tag for grouping delayed items
     */
    public void addToDelayQueue(String queueId, String tag) {
        if (TextUtils.isEmpty(queueId) || TextUtils.isEmpty(tag)) {
            return;
        }
        
        // For tag "x" the key is "resend_x_delay".
        String delayKey = buildDelayQueueKey(tag);
        String queueIds = getSharedPref().getString(delayKey, "");
        if (TextUtils.isEmpty(queueIds)) {
            queueIds = queueId;
        } else {
            queueIds = queueIds + "," + queueId;
        }
        
        getSharedPref().edit().putString(delayKey, queueIds).apply();
        Logger.d(TAG, "addToDelayQueue: added id=" + queueId + ", tag=" + tag);
    }
    
    /**
     * Get all items in a tagged delay queue
     * 
     * @param tag Tag to filter by
     * @return List of queue item IDs
     */
    public List<String> getDelayQueue(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return new ArrayList<>();
        }
        
        String delayKey = buildDelayQueueKey(tag);
        String queueIds = getSharedPref().getString(delayKey, "");
        return parseIdList(queueIds);
    }
    
    /**
     * Clear a tagged delay queue
     * 
     * @param tag Tag of the delay queue to clear
     */
    public void clearDelayQueue(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        
        String delayKey = buildDelayQueueKey(tag);
        getSharedPref().edit().putString(delayKey, "").apply();
        Logger.d(TAG, "clearDelayQueue: cleared tag=" + tag);
    }
    
    /**
     * Marshal a queue item to string for storage
     * 
     * @param item Queue item to marshal
     * @return Marshaled string, or empty string if failed
     */
    public String marshalItem(CommonNetQueue.QueueItem item) {
        if (item == null) {
            return "";
        }
        
        try {
            return item.marshal();
        } catch (Exception e) {
            Logger.e(TAG, "marshalItem: failed for id=" + item.id + ", error=" + e.getMessage());
            return "";
        }
    }
    
    /**
     * 获取缓存项总数
     * 
     * @return 缓存的队列项数量
     */
    public int getCachedItemCount() {
        try {
            int count = 0;
            // getAll loads the whole file. Only item keys are counted, not the resend or delay
            // lists.
            for (String key : getSharedPref().getAll().keySet()) {
                if (key.startsWith(KEY_QUEUE_ITEM_PREFIX)) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            Logger.e(TAG, "getCachedItemCount: failed, error=" + e.getMessage());
            return 0;
        }
    }
    
    /**
     * 清空所有缓存数据
     */
    public void clearAll() {
        // Wipes items, the resend list and every delay list, but only in this queue name's file.
        getSharedPref().edit().clear().apply();
        Logger.w(TAG, "clearAll: all cache cleared");
    }
    
    // ==================== Private Helper Methods ====================
    
    /**
     * Get SharedPreferences instance with lazy initialization
     */
    private SharedPreferences getSharedPref() {
        if (sp == null) {
            synchronized (spLock) {
                if (sp == null) {
                    // One file per queue name. For example, "PAY" uses the file "HTTPQ_PAY".
                    sp = context.getSharedPreferences("HTTPQ_" + queueName, Context.MODE_PRIVATE);
                }
            }
        }
        return sp;
    }
    
    /**
     * Build key for delay queue
     */
    private String buildDelayQueueKey(String tag) {
        return KEY_QUEUE_RESEND + "_" + tag + "_" + KEY_QUEUE_DELAY;
    }
    
    /**
     * Parse comma-separated ID list
     * 
     * @param idListString Comma-separated IDs
     * @return List of IDs
     */
    private List<String> parseIdList(String idListString) {
        List<String> ids = new ArrayList<>();
        if (TextUtils.isEmpty(idListString)) {
            return ids;
        }
        
        // Entries are trimmed and blank ones skipped. For example, " a, ,b" gives [a, b].
        String[] split = idListString.split(",");
        for (String idStr : split) {
            if (!TextUtils.isEmpty(idStr.trim())) {
                ids.add(idStr.trim());
            }
        }
        return ids;
    }
}
