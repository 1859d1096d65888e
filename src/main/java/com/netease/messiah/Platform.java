package com.netease.messiah;

import android.app.Activity;

/**
 * The engine's platform module: unzip, patcher, permission, orientation and light readings reach
 * the engine through its native callbacks.
 */
public class Platform {
    private static Activity sActivity = null;
    private float mIlluminance = 0;

    public Platform(Activity activity) {
        sActivity = activity;
    }

    public void initialize() {
        NativeRegisterClass();
    }

    /** The activity the platform module was built with, for the dialogs shown over the game. */
    static Activity getActivity() {
        return sActivity;
    }

    /** Hands the engine a new light sensor reading (lux); the same reading is not sent twice. */
    public void setIlluminance(float lux) {
        if (lux != mIlluminance) {
            mIlluminance = lux;
            OnIlluminanceChanged(lux);
        }
    }

    public static native void NativeRegisterClass();

    public static native void OnIlluminanceChanged(float lux);

    public static native void OnFileUnzipped(String filename, boolean success);

    public static native void SetScreenOrientation(int orientation);

    public static native void OnRequestPermissionsResult(String permission, int result);

    public static native void OnPatcherAlert(int choice);

    public static native void OnPatcherRepair();
}
