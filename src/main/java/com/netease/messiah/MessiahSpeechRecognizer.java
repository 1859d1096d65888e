package com.netease.messiah;

import android.app.Activity;

/**
 * The engine's speech recognizer module. Built once in MessiahNativeActivity.onCreate; initialize
 * registers it with the engine, which then reaches it through instance.
 */
public class MessiahSpeechRecognizer {
    public static MessiahSpeechRecognizer instance = null;
    private final Activity m_activity;

    public MessiahSpeechRecognizer(Activity activity) {
        m_activity = activity;
    }

    public static MessiahSpeechRecognizer getInstance() {
        return instance;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();
}
