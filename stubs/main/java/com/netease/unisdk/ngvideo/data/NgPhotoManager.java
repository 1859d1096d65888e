// Stand-in for the video SDK's photo manager: where a taken photo is reported.
package com.netease.unisdk.ngvideo.data;

public class NgPhotoManager {
    public interface OnPhotoDoneCallback {
        void onPhotoDone(String filePath);
    }

    private static OnPhotoDoneCallback sCallback;

    public static synchronized void setOnPhotoDoneCallback(OnPhotoDoneCallback callback) {
        sCallback = callback;
    }
}
