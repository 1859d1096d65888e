/*
 * Wraps optional calls into the UniSdk base library and computes, once per process, a boolean skip
 * decision from device traits. A class-load check at startup gates every SdkMgr and UniSdkUtils
 * call, so without SdkBase the property calls fall back to their defaults and the root and
 * emulator checks report false. skipCreateBySelf runs three rule checks in order, each combining
 * API level, device model, a cloud flag property, root status and total storage size, and caches
 * the combined answer. Total storage bytes are cached separately after their first successful
 * read.
 */
package com.netease.ntunisdk.ngplugin.utils;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;

public class CommonUtils {
    private static final String TAG = "CommonUtils";
    private static final String LOG_PREFIX = "[" + TAG + "] ";

    /**
     * Evaluated once during class initialization; if the class is absent, every SDK-backed helper
     * below returns its fallback, and this cannot change without a process restart.
     */
    private static final boolean IS_SDK_BASE_ENABLED = isClassInstalled("com.netease.ntunisdk.base.SdkBase");

    /**
     * Any Throwable from loading, including linkage errors, counts as not installed; the trace is
     * printed before returning false.
     */
    public static boolean isClassInstalled(String className){
        try{
            Class.forName(className);
        }catch (Throwable e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Does nothing when SdkBase is missing or no SdkMgr instance exists yet, so a value set that
     * early is lost.
     */
    public static void setPropStr(String key, String value){
        if(!IS_SDK_BASE_ENABLED){
            return;
        }

        if(SdkMgr.getInst() == null){
            return;
        }

        SdkMgr.getInst().setPropStr(key, value);

    }

    public static String getPropStr(String key, String defaultV){
        if (!IS_SDK_BASE_ENABLED) {
            return defaultV;
        }

        if (SdkMgr.getInst() == null) {
            return defaultV;
        }

        return SdkMgr.getInst().getPropStr(key, defaultV);
    }

    public static boolean isRooted() {
        if (!IS_SDK_BASE_ENABLED) {
            return false;
        }

        return UniSdkUtils.isDeviceRooted();
    }

    public static boolean isEmulator(Context context) {
        if (!IS_SDK_BASE_ENABLED) {
            return false;
        }
        if(context == null){
            return false;
        }

        return UniSdkUtils.isEmulator(context);
    }

    /**
     * Only the exact string "1" counts; the "0" default, a missing SdkBase or any other value
     * gives false.
     */
    public static boolean isDouYinCloud(){
        String isCloud = CommonUtils.getPropStr("IS_RUNNING_CLOUD", "0");
        if("1".equals(isCloud)){
            return true;
        }
        return false;
    }

    /**
     * Holds the first successfully read total; failures return 0 without filling it, so a later
     * call retries the query.
     */
    private static Long sTotalStorageSizeBytes = null;

    private static int getSysCode(){
        return Build.VERSION.SDK_INT;
    }

    private static String getDevModel(){
        String devModel = Build.MODEL;
        if(TextUtils.isEmpty(devModel)){
            devModel = "";
        }
        return devModel;
    }

    /**
     * Returns 0 for a null context (even once cached), below API 26, when either storage service
     * is unavailable, or when the query throws.
     */
    public static long getTotalStorageSize(Context context) {
        if (context == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return 0;
        }
        try {
            if(sTotalStorageSizeBytes != null){
                return sTotalStorageSizeBytes;
            }
            StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

            if (storageStatsManager == null || storageManager == null) {
                return 0;
            }

            sTotalStorageSizeBytes = storageStatsManager.getTotalBytes(StorageManager.UUID_DEFAULT);
            return sTotalStorageSizeBytes;
        }catch (Throwable t){
            PluginLogger.d(TAG, "getTotalStorageSize: Throwable "+t.getMessage());
        }

        return 0;
    }

    /**
     * Divides by 1024^3, e.g. 274877906944 bytes gives 256.0 GB; a failed read gives 0 GB, which
     * none of the thresholds below accepts.
     */
    public static float getTotalStorageSizeInGB(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return 0;
        }

        long sizeBytes = getTotalStorageSize(context);
        float sizeGB = sizeBytes / (1024f * 1024 * 1024);
        return sizeGB;
    }

    
    /**
     * Null until the first skipCreateBySelf call, then fixed for the rest of the process.
     */
    private static Boolean sCachedSkipBySelf = null;

    public static boolean skipCreateBySelf(Context context){
        if(sCachedSkipBySelf != null){
            return sCachedSkipBySelf;
        }

        // Besides logging, this calls getTotalStorageSizeInGB, so the byte cache is usually filled
        // before the rule checks run.
        PluginLogger.d(TAG, "skipCreateBySelf: sysCode: "+ getSysCode() +", devModel: "+ getDevModel() +", isDouYinCloud: "+ isDouYinCloud() +", isRooted: "+ isRooted()+", sizeInGB: "+ (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getTotalStorageSizeInGB(context) : 0));
        
        // Short-circuits: shouldSkipByG37 is evaluated only if both earlier rules return false.
        sCachedSkipBySelf = shouldSkipByU5(context) || shouldSkipByH75(context) || shouldSkipByG37(context);

        Log.d(TAG, LOG_PREFIX + "skipCreateBySelf: " + sCachedSkipBySelf);
        
        return sCachedSkipBySelf;
    }

    /**
     * True only at API level 30 with model "venus" (case-insensitive), the cloud flag set, and
     * more than 300 GB of total storage.
     */
    public static boolean shouldSkipByU5(Context context){
        int sysCode = getSysCode();
        boolean canSkip = false;
        boolean devModelMatched = false;
        float totalStorageSizeInGB = 0;
        if(sysCode == 30){
            devModelMatched = "venus".equalsIgnoreCase(getDevModel());
            totalStorageSizeInGB = getTotalStorageSizeInGB(context);
            if(isDouYinCloud() && devModelMatched && totalStorageSizeInGB > 300){
                canSkip = true;
            }
        }
        return canSkip;
    }

    /**
     * True only at API level 29 on a rooted device reporting more than 700 GB.
     */
    public static boolean shouldSkipByH75(Context context){
        int sysCode = getSysCode();
        boolean canSkip = false;
        float totalStorageSizeInGB = 0;
        if(sysCode == 29){
            totalStorageSizeInGB = getTotalStorageSizeInGB(context);
            if(isRooted() && totalStorageSizeInGB > 700){
                canSkip = true;
            }
        }
        return canSkip;
    }

    /**
     * True only at API level 30 on a rooted device whose total lies strictly between 0.1 and 0.5
     * GB, e.g. 0.25 GB; exactly 0.5 GB fails.
     */
    public static boolean shouldSkipByG37(Context context){
        int sysCode = getSysCode();
        boolean canSkip = false;
        boolean sizeMatched = false;
        float totalStorageSizeInGB = 0;
        if(sysCode == 30){
            totalStorageSizeInGB = getTotalStorageSizeInGB(context);
            if(totalStorageSizeInGB > 0.1f && totalStorageSizeInGB < 0.5f){
                sizeMatched = true;
            }
            if(isRooted() && sizeMatched){
                canSkip = true;
            }
        }
        return canSkip;
    }

}
