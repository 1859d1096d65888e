package com.netease.mpay;

import android.app.Activity;

import com.netease.mpay.runtime.AppRuntime;

/**
 * The channel the SDK runs under, known by its code.
 */
public class SdkChannel {
    private final int code;

    private SdkChannel(int code) {
        this.code = code;
    }

    public static SdkChannel fromCode(int code) {
        return new SdkChannel(code);
    }

    public void init(Activity activity) {
        AppRuntime.getInstance().init(activity);
    }

    public int getCode() {
        return code;
    }
}
