/*
 * Answers what the running app supports. Class-path probes tell whether optional SDKs are linked
 * in, and a static map holds the config values from the most recent page launch. applyIntentConfig
 * replaces the map and the doulink switch, and getConfigString reads the map. Both are
 * synchronized on the class, so a read never sees a half-filled map.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.netease.mpay.runtime.AppRuntime;

import java.util.HashMap;

/**
 * What this installation supports: SDKs present on the class path, and the config values the game
 * handed over with the last page launch.
 */
public class FeatureSupport {
    /**
     * Keyed by config id; getConfigString returns null for any id the last launch did not set.
     */
    private static final HashMap<Integer, String> configs = new HashMap<>();
    private static boolean doulinkSupported;

    public static void init(Activity activity) {
        AppRuntime.getInstance().init(activity);
    }

    public static void applyWindowStyle(Activity activity, Window window) {
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so input fields stay in view.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static synchronized void applyIntentConfig(Activity activity, MpayConfig config) {
        // Clearing first means ids from an earlier launch do not outlive it.
        configs.clear();
        configs.putAll(config.values);
        doulinkSupported = config.doulinkEnabled;
    }

    public static boolean isDoulinkSupported() {
        return doulinkSupported;
    }

    public static boolean isAlipaySdkAvailable() {
        return isClassInstalled("com.alipay.sdk.app.OpenAuthTask");
    }

    public static boolean isAlipaySupported() {
        return isAlipaySdkAvailable();
    }

    public static boolean isEpaySupported() {
        return isClassInstalled("com.netease.epay.sdk.core.EpayHelper");
    }

    public static boolean isGLFaceDetectSupported() {
        return isClassInstalled("com.netease.glfacedetect.GLFaceDetectSDK");
    }

    public static boolean isFaceDetectSupported() {
        return isGLFaceDetectSupported();
    }

    public static boolean isAliveDetectSupported() {
        return isClassInstalled("com.netease.nis.alivedetected.AliveDetector");
    }

    public static synchronized String getConfigString(Context context, int key) {
        return configs.get(key);
    }

    public static String getConfig(Context context, int key) {
        return getConfigString(context, key);
    }

    public static String getParam(Context context, int key) {
        return getConfigString(context, key);
    }

    /**
     * Content is shown only on a live activity that is in front (resumed, for lifecycle owners).
     */
    public static boolean canShowContent(Activity activity, MpayConfig config) {
        // A finishing or destroyed activity never shows content, whatever its lifecycle state.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        // For lifecycle owners only the RESUMED state passes, so a started but paused activity
        // returns false. Other activities pass as long as they are alive.
        if (activity instanceof LifecycleOwner) {
            return ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        }
        return true;
    }

    private static boolean isClassInstalled(String name) {
        try {
            // Class.forName also initializes the class. Catching Throwable means a class that
            // fails to link or initialize counts as absent too.
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
