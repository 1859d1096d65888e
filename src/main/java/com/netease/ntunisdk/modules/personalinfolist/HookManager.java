/*
 * Wraps activity starts and sensor registration so that each call is logged with its intent or
 * sensor before it is passed straight to the platform.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.netease.ntunisdk.modules.base.utils.LogModule;

/**
 * The calls through which the SDK reaches other apps' screens and sensors, made in one place so
 * each one is logged.
 */
public class HookManager {
    private static final String TAG = "UNISDK HookManager";

    public static void init(Context context) {
        LogModule.d(TAG, "init " + context.getPackageName());
    }

    public static void startActivity(Context context, Intent intent) {
        LogModule.d(TAG, "startActivity " + intent);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or the
        // platform throws; the flag is added to the caller's own intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        LogModule.d(TAG, "startActivityForResult " + intent);
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean registerSensorListener(SensorManager sensorManager, SensorEventListener listener, Sensor sensor, int samplingPeriodUs) {
        LogModule.d(TAG, "registerSensorListener " + sensor);
        // Returns the SensorManager result, which is false when the sensor could not be
        // registered.
        return sensorManager.registerListener(listener, sensor, samplingPeriodUs);
    }
}
