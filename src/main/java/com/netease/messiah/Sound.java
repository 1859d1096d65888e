package com.netease.messiah;

import android.app.Activity;

/**
 * The engine's sound module. Built once in MessiahNativeActivity.onCreate; initialize
 * registers it with the engine, which then reaches it through instance.
 */
public class Sound {
    public static Sound instance = null;
    private final Activity m_activity;

    public Sound(Activity activity) {
        m_activity = activity;
    }

    public static Sound getInstance() {
        return instance;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();
}
