package com.netease.gl.glidentify.utils;

import android.util.Log;

import com.netease.gl.glidentify.GLIdentifySdk;

/**
 * The SDK's event log: each event is one log line (tag "GLIdentify"), written once
 * GLIdentifySdk.enableLog has been called.
 */
public class IDSDKLogUtils {

    private static final String TAG = "GLIdentify";

    public static void logIdentifyUploadCancel() {
        d("identify_upload_cancel");
    }

    /** status "1" uploaded, "0" failed, with the error code and message. */
    public static void logIdentifyAuthUpload(String status, String code, String msg) {
        d("identify_auth_upload status=" + status + " code=" + code + " msg=" + msg);
    }

    /** type "1" adult, "2" minor, "3" to "6" failures, with the error code and message. */
    public static void logIdentifyAuth(String type, String code, String msg) {
        d("identify_auth type=" + type + " code=" + code + " msg=" + msg);
    }

    public static void d(String msg) {
        if (GLIdentifySdk.isLogEnabled()) {
            Log.d(TAG, msg);
        }
    }
}
