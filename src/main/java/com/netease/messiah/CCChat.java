package com.netease.messiah;

import android.app.Activity;

/**
 * The engine's CC voice-chat module. Built once in MessiahNativeActivity.onCreate; initialize
 * registers it with the engine, which then reaches it through instance.
 */
public class CCChat {
    public static CCChat instance = null;
    private final Activity m_activity;

    public CCChat(Activity activity) {
        m_activity = activity;
    }

    public static CCChat getInstance() {
        return instance;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();
}
