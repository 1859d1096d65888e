package com.netease.messiah;

import android.app.Activity;

/**
 * The engine's camera module. Built once in MessiahNativeActivity.onCreate; initialize registers
 * it with the engine, and the activity's pause and resume reach the engine's camera through it.
 */
public class Photographer {
    public static Photographer instance = null;
    private final Activity m_activity;

    public Photographer(Activity activity) {
        m_activity = activity;
    }

    public static Photographer getInstance() {
        return instance;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public void onPause() {
        NativeOnPause();
    }

    public void onResume() {
        NativeOnResume();
    }

    public static native void NativeRegisterClass();

    public static native void NativeOnPause();

    public static native void NativeOnResume();
}
