package com.netease.gl.glidentify.utils;

public class GLIdentifyProfile {

    /**
     * Gets the end of an identity check once: a code (GLIdentifySdk.CODE_*) and whether the
     * identity was confirmed.
     */
    public interface IdentifyResultCallBack {
        void onResult(int code, boolean result);
    }
}
