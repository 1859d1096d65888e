/*
 * Collects device facts into an ordered map held by a singleton and hands them out as JSON or as a
 * copy. getDeviceInfoStr collects lazily on first use with the given context. The screen and
 * memory entries are added only when a context was set before collecting.
 */
package com.netease.messiah;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device description attached to crash reports (Dump).
 */
public class DeviceInfo {
    private static final DeviceInfo sInstance = new DeviceInfo();
    private Context mContext = null;
    /**
     * LinkedHashMap keeps insertion order, so the JSON lists fields in the order collectDeviceInfo
     * puts them.
     */
    private final Map<String, String> mInfo = new LinkedHashMap<String, String>();

    public static DeviceInfo getInstance() {
        return sInstance;
    }

    public void setCtx(Context context) {
        mContext = context;
    }

    /**
     * Calling this again overwrites the same keys, so no entry is ever duplicated.
     */
    public void collectDeviceInfo() {
        mInfo.put("brand", Build.BRAND);
        mInfo.put("manufacturer", Build.MANUFACTURER);
        mInfo.put("model", Build.MODEL);
        mInfo.put("device", Build.DEVICE);
        mInfo.put("os_version", Build.VERSION.RELEASE);
        mInfo.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        // Takes the most preferred ABI, or "" on a device that reports none.
        mInfo.put("abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        if (mContext != null) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            mInfo.put("screen", dm.widthPixels + "x" + dm.heightPixels);
            mInfo.put("density_dpi", String.valueOf(dm.densityDpi));
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            mInfo.put("total_mem", String.valueOf(mi.totalMem));
        }
    }

    /** The collected values as one JSON object. */
    public String getDeviceInfoStr(Context context) {
        // Collects only while the map is empty; once it is filled, a later context is ignored.
        if (mInfo.isEmpty()) {
            setCtx(context);
            collectDeviceInfo();
        }
        return new JSONObject(mInfo).toString();
    }

    public Map<String, String> getDeviceInfo() {
        // Returns a copy, so callers cannot change the stored map; it is empty before any
        // collection.
        return new LinkedHashMap<String, String>(mInfo);
    }
}
