// Stand-in for the face verification SDK's result callback.
package com.netease.glfacedetect.utils;

public interface FaceDetectResultCallBack {
    void onResult(int ret, boolean pass, String ext);
}
