package com.netease.messiah;

import android.app.Activity;

/**
 * The engine's system module (device queries the engine makes through JNI). Built once in MessiahNativeActivity.onCreate; initialize
 * registers it with the engine, which then reaches it through instance.
 */
public class SystemInterface {
    public static SystemInterface instance = null;
    private final Activity m_activity;
    private final Platform mPlatform;

    public SystemInterface(Activity activity, Platform platform) {
        m_activity = activity;
        mPlatform = platform;
    }

    public static SystemInterface getInstance() {
        return instance;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();
}
