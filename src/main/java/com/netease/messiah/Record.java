package com.netease.messiah;

import android.app.Activity;

/**
 * The engine's voice-record module. Built once in MessiahNativeActivity.onCreate; initialize
 * registers it with the engine, which then reaches it through instance.
 */
public class Record {
    public static Record instance = null;
    private final Activity m_activity;

    public Record(Activity activity) {
        m_activity = activity;
    }

    public static Record getInstance() {
        return instance;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();
}
