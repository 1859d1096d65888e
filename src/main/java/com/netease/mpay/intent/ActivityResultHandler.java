package com.netease.mpay.intent;

import android.app.Activity;

/**
 * How the host activity ends once a page hands back: with the given result code.
 */
public class ActivityResultHandler {
    protected final int resultCode;

    public ActivityResultHandler(int resultCode) {
        this.resultCode = resultCode;
    }

    public void handle(Activity activity) {
        activity.setResult(resultCode);
        activity.finish();
    }
}
