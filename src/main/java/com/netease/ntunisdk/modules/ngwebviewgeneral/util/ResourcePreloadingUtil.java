/*
 * Parses a JSON array of preload paths into a static list, replacing what a previous call stored.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 预加载资源路径配置（JSON 数组）
 */
public class ResourcePreloadingUtil {
    private static final String TAG = "ResourcePreloadingUtil";
    private static final List<String> sPaths = new ArrayList<>();

    public static void parseConfig(String config) throws JSONException {
        // Parsing runs before the list is touched, so malformed JSON throws and keeps the previous
        // paths.
        JSONArray array = new JSONArray(config);
        synchronized (sPaths) {
            sPaths.clear();
            for (int i = 0; i < array.length(); i++) {
                sPaths.add(array.getString(i));
            }
        }
        NgWebviewLog.d(TAG, "preloading paths: " + sPaths);
    }
}
