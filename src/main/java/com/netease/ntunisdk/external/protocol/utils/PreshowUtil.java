/*
 * Reads two manifest meta-data entries once: the preshow (launch screen) activity class and the
 * real game activity class. It caches them in static fields and uses them to decide whether a
 * preshow is configured. It asks the preshow class by reflection whether to show itself, and
 * starts either activity by class name. Only hasConfigPreshow fills the cached names, so
 * getRealGameActivityName sees them only after an earlier call loaded them. All starts go through
 * startActivityByName, which builds an explicit new-task intent and hands it to HookManager.
 */
package com.netease.ntunisdk.external.protocol.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.external.protocol.data.SDKRuntime;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.lang.reflect.Method;

/**
 * 启动页工具类
 */
public class PreshowUtil {

    private static final String TAG = "UniP#PreshowUtil";

    /**
     * 启动页类名
     */
    private static final String PRESHOW_ACTIVITY = "com.netease.ntunisdk.PRESHOW_ACTIVITY";

    /**
     * 游戏真正启动的类名
     */
    private static final String GAME_REAL_ACTIVITY = "com.netease.ntunisdk.GAME_REAL_ACTIVITY";

    /**
     * 是否配置启动页
     */
    private static Boolean hasConfigPreshow = null;

    /**
     * 启动页类名
     */
    private static String preshowActivityName;

    /**
     * 游戏真正启动的类名
     */
    private static String realGameActivityName;

    /**
     * Loads and caches the configuration on first use; the other methods call this first so that
     * the name fields are filled before they are read.
     */
    public static boolean hasConfigPreshow(Context context) {
        if (context == null) {
            return false;
        }

        //有缓存的结果，直接返回
        if (hasConfigPreshow != null) {
            // A false result is cached too, so a later call never re-reads the manifest; a null
            // context returns false without caching anything.
            return hasConfigPreshow;
        }

        // These are the only assignments to the name fields; a missing key leaves the field null.
        preshowActivityName = getMetaDataString(context, PRESHOW_ACTIVITY);
        realGameActivityName = getMetaDataString(context, GAME_REAL_ACTIVITY);

        Log.e(TAG, "hasConfigPreshow: " + preshowActivityName + " " + realGameActivityName);

        // Both entries must be non-empty, e.g. a PRESHOW_ACTIVITY with no GAME_REAL_ACTIVITY gives
        // false.
        hasConfigPreshow = (!TextUtils.isEmpty(preshowActivityName)) && (!TextUtils.isEmpty(realGameActivityName));
        return hasConfigPreshow;
    }

    /**
     * 是否需要显示启动页
     *
     * @param context
     * @return true 需要显示；false 不需要显示
     */
    public static boolean shouldPreshow(Context context) {
        if (context == null) {
            return false;
        }

        // 没有配置启动页，不需要显示
        if (!hasConfigPreshow(context)) {
            return false;
        }

        if (TextUtils.isEmpty(preshowActivityName)) {
            Log.e(TAG, "shouldPreshow: preshowActivityName is empty");
            return false;
        }

        try {
            // The preshow class must expose a public shouldPreshow(Context) method, looked up on
            // the class and its supertypes.
            Class<?> cls = Class.forName(preshowActivityName);
            Method method = cls.getMethod("shouldPreshow", Context.class);

            // 反射调用启动页类的静态方法，只返回结果
            Object o = method.invoke(null, context);

            // Any non-Boolean result, including null, is treated as not showing.
            if (o instanceof Boolean) {
                return ((Boolean) o).booleanValue();
            } else {
                return false;
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "shouldPreshow: ClassNotFoundException", e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "shouldPreshow: NoSuchMethodException", e);
        } catch (Exception e) {
            Log.e(TAG, "shouldPreshow: Exception", e);
        }
        return false;
    }

    /**
     * 获取游戏真正启动的类名，如果没有读取到GAME_REAL_ACTIVITY，返回游戏配置的启动Activity，都没有则返回空串
     */
    public static String getRealGameActivityName() {
        // Never returns null: it falls back to the launcher activity recorded in SDKRuntime, then
        // to an empty string, when no real game name was cached.
        if (TextUtils.isEmpty(realGameActivityName)) {
            String currentLauncherActivity = SDKRuntime.getInstance().getGameLauncherActivity();
            if (!TextUtils.isEmpty(currentLauncherActivity)) {
                return currentLauncherActivity;
            }
            return "";
        }
        return realGameActivityName;
    }

    /**
     * 获取AndroidManifest中的meta-data
     *
     * @param context
     * @param key
     */
    public static String getMetaDataString(Context context, String key) {
        if (context == null || key == null) {
            Log.e(TAG, "getMetaDataString: invalid params");
            return null;
        }

        try {
            // Without the GET_META_DATA flag the metaData bundle would not be populated.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.containsKey(key)) {
                // Bundle.getString returns null when the stored value is not a String, so a
                // non-string entry reads as unset.
                return appInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getMetaDataString: NameNotFoundException", e);
        } catch (Exception e) {
            Log.e(TAG, "getMetaDataString: Exception", e);
        }

        return null;
    }

    /**
     * 根据类名启动Activity
     *
     * @param context
     * @param clsName
     */
    public static void startActivityByName(Context context, String clsName) {
        Log.d(TAG, "startActivityByName: clsName = " + clsName);
        if (context == null || clsName == null || TextUtils.isEmpty(clsName)) {
            Log.e(TAG, "startActivityByName: invalid params");
            return;
        }

        try {
            Class<?> customActivityCls = Class.forName(clsName);
            Intent customIntent = new Intent(context, customActivityCls);
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // activity.
            customIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The launch is delegated to HookManager rather than calling context.startActivity
            // directly.
            HookManager.startActivity(context, customIntent);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "startActivityByName: ClassNotFoundException: " + clsName, e);
        } catch (Exception e) {
            Log.e(TAG, "startActivityByName: Exception when starting activity: " + clsName, e);
        }
    }

    /**
     * 启动游戏真正的Activity
     *
     * @param context
     */
    public static void startGameActivity(Context context) {
        if (context == null) {
            Log.e(TAG, "startGameActivity: context is null");
            return;
        }

        // Called first so that realGameActivityName is loaded; nothing is started unless both
        // names were configured.
        if (!hasConfigPreshow(context)) {
            Log.e(TAG, "startGameActivity: preshow not configured");
            return;
        }

        if (!TextUtils.isEmpty(realGameActivityName)) {
            startActivityByName(context, realGameActivityName);
        } else {
            Log.e(TAG, "startGameActivity: GAME_REAL_ACTIVITY not found in manifest");
        }
    }

    /**
     * 启动启动页Activity
     *
     * @param context
     */
    public static void startPreshowActivity(Context context) {
        if (context == null) {
            Log.e(TAG, "startPreshowActivity: context is null");
            return;
        }

        // Same gate as startGameActivity; this loads preshowActivityName, which an unconfigured
        // app never starts.
        if (!hasConfigPreshow(context)) {
            Log.e(TAG, "startPreshowActivity: preshow not configured");
            return;
        }

        if (!TextUtils.isEmpty(preshowActivityName)) {
            startActivityByName(context, preshowActivityName);
        } else {
            Log.e(TAG, "startPreshowActivity: PRESHOW_ACTIVITY not found in manifest");
        }
    }
}
