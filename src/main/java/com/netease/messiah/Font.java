package com.netease.messiah;

import android.app.Activity;

/**
 * The engine's font module. Built once in MessiahNativeActivity.onCreate; initialize
 * registers it with the engine, which then reaches it through instance.
 */
public class Font {
    public static Font instance = null;
    private final Activity m_activity;

    public Font(Activity activity) {
        m_activity = activity;
    }

    public static Font getInstance() {
        return instance;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();
}
