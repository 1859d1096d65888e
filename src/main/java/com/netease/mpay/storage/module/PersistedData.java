package com.netease.mpay.storage.module;

import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Data of the SDK kept for every user: the real-name page's tips and hint, and the regions an ID
 * can be from.
 */
public class PersistedData {
    public final String realnameTips;
    public final String realnameHint;
    private final String idRegions;

    public PersistedData(SharedPreferences prefs) {
        realnameTips = prefs.getString("realname_tips", null);
        realnameHint = prefs.getString("realname_hint", null);
        idRegions = prefs.getString("id_regions", null);
    }

    public ArrayList<String> getIdRegions() {
        ArrayList<String> regions = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(idRegions);
            for (int i = 0; i < array.length(); i++) {
                regions.add(array.getString(i));
            }
        } catch (Exception e) {
            regions.clear();
        }
        return regions;
    }
}
