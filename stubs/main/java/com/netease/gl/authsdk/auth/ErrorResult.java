// Stand-in for the key-app authorisation SDK's error: code, message, which key app it came from
// and whether it was a background (silent) check.
package com.netease.gl.authsdk.auth;

public class ErrorResult {
    private final int code;
    private final String message;
    private final boolean fromMkey;
    private final boolean fromGLkey;
    private final boolean silence;

    public ErrorResult(int code, String message, boolean fromMkey, boolean fromGLkey, boolean silence) {
        this.code = code;
        this.message = message;
        this.fromMkey = fromMkey;
        this.fromGLkey = fromGLkey;
        this.silence = silence;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFromMkey() {
        return fromMkey;
    }

    public boolean isFromGLkey() {
        return fromGLkey;
    }

    public boolean isSilence() {
        return silence;
    }
}
