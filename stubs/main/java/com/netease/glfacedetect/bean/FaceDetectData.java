// Stand-in for the face verification SDK's request: the verification token and the text that
// explains the camera permission.
package com.netease.glfacedetect.bean;

public class FaceDetectData {
    private String token;
    private String cameraPermissionDesc;

    public FaceDetectData setToken(String token) {
        this.token = token;
        return this;
    }

    public String getToken() {
        return token;
    }

    public FaceDetectData setCameraPermissionDesc(String cameraPermissionDesc) {
        this.cameraPermissionDesc = cameraPermissionDesc;
        return this;
    }

    public String getCameraPermissionDesc() {
        return cameraPermissionDesc;
    }
}
