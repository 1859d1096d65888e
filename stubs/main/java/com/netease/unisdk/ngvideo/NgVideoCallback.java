// Stand-in for the video SDK's callback: a recorded video to upload, or its view closed.
package com.netease.unisdk.ngvideo;

public interface NgVideoCallback {
    void startUpload(String filePath);

    void startUploadZone(String filePath);

    void onSdkViewClosed(String reason);
}
