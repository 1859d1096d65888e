/*
 * Holds one upload's local file path and MIME type, which the token request sends along with the
 * file's size.
 */
package com.netease.gl.glidentify.upload;

public class UploadInfo {

    private final String path;
    private final String mimeType;

    public UploadInfo(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }
}
