// Stand-in for the face verification SDK (camera capture checked by its server; neither is
// rebuilt): a verification never passes. Without the camera permission it answers
// RET_NO_CAMERA_PERMISSION with the permission text, without a token RET_NO_TOKEN, else
// RET_NOT_VERIFIED. The answer comes on the activity's UI thread.
package com.netease.glfacedetect;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.glfacedetect.bean.FaceDetectData;
import com.netease.glfacedetect.utils.FaceDetectResultCallBack;

public class GLFaceDetectSDK {
    public static final int RET_NOT_VERIFIED = 1;
    public static final int RET_NO_TOKEN = 2;
    public static final int RET_NO_CAMERA_PERMISSION = 3;

    public static void init(Activity activity) {
    }

    public static void start(Activity activity, FaceDetectData data, final FaceDetectResultCallBack callBack,
            int mode) {
        final int ret;
        final String ext;
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ret = RET_NO_CAMERA_PERMISSION;
            ext = data.getCameraPermissionDesc();
        } else if (TextUtils.isEmpty(data.getToken())) {
            ret = RET_NO_TOKEN;
            ext = "no token";
        } else {
            ret = RET_NOT_VERIFIED;
            ext = "face not verified: no verification service";
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.onResult(ret, false, ext);
            }
        });
    }
}
