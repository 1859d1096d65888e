package com.netease.gl.glidentify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.gl.glidentify.activity.IdentifyActivity;
import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;

/**
 * Entry of the identity SDK. startIdentify opens IdentifyActivity, which asks the identity server
 * who is to be checked, has the captured face video and frames uploaded by LoopUploadActivity,
 * and hands the outcome to the callback once.
 */
public class GLIdentifySdk {

    /** The identity was checked; the callback's flag tells whether it was confirmed. */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NOT_INIT = 1;
    public static final int CODE_NO_TOKEN = 2;
    /** The identity server refused the start request or could not be reached. */
    public static final int CODE_SERVER_ERROR = 3;
    /** The user gave up or backed out. */
    public static final int CODE_CANCEL = 4;
    /** The upload or the face recognition failed. */
    public static final int CODE_RECOGNITION_FAIL = 5;
    /** The server forbids this account further checks (code 804). */
    public static final int CODE_FORBIDDEN = 6;

    private static Context sContext;
    private static boolean sLogEnabled;
    private static IdentifyData sData;
    private static GLIdentifyProfile.IdentifyResultCallBack sCallBack;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void enableLog() {
        sLogEnabled = true;
    }

    public static boolean isLogEnabled() {
        return sLogEnabled;
    }

    /**
     * Only one check runs at a time: a new start replaces the callback of one still running.
     * mode is the screen mode; 0 is the only one.
     */
    public static void startIdentify(Context context, IdentifyData data, GLIdentifyProfile.IdentifyResultCallBack callBack, int mode) {
        if (sContext == null) {
            callBack.onResult(CODE_NOT_INIT, false);
            return;
        }
        sData = data;
        sCallBack = callBack;
        Intent intent = new Intent(context, IdentifyActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static IdentifyData getIdentifyData() {
        return sData;
    }

    /** Hands the outcome to the callback of the running check; later calls do nothing. */
    public static void finishIdentify(int code, boolean result) {
        GLIdentifyProfile.IdentifyResultCallBack callBack = sCallBack;
        sCallBack = null;
        sData = null;
        if (callBack != null) {
            callBack.onResult(code, result);
        }
    }
}
