package com.netease.gl.glidentify.upload;

/** Upload events, all on the main thread: onStart, onGetNosInfo, onProgress, then one end. */
public interface UploadExtendListener {
    void onStart();

    void onProgress(long uploaded, long total);

    void onSuccess(String url);

    void onFailure(int code, String msg);

    void onCanceled();

    void onGetNosInfo(String objectName, String bucket, String token);
}
