/*
 * Keeps the refused permissions as a set that round-trips through a JSON array string. The
 * constructor parses a stored string, markRefused adds to the set, and encode writes the set back
 * out for LocalStorage to save.
 */
package com.netease.mpay.storage.module;

import org.json.JSONArray;

import java.util.LinkedHashSet;

/**
 * Permissions the user refused for good.
 */
public class PermissionStorageModule {
    /**
     * A linked set, so a duplicate refusal is stored once and encode keeps the order of first
     * refusal.
     */
    private final LinkedHashSet<String> refused = new LinkedHashSet<>();

    public PermissionStorageModule(String stored) {
        if (stored == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                refused.add(array.getString(i));
            }
        } catch (Exception e) {
            // A malformed string or an element that is not a string drops everything read so far,
            // so a bad record reads as nothing refused.
            refused.clear();
        }
    }

    public void markRefused(String permission) {
        refused.add(permission);
    }

    public boolean isRefused(String permission) {
        return refused.contains(permission);
    }

    public String encode() {
        return new JSONArray(refused).toString();
    }
}
