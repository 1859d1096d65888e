package com.netease.gl.glidentify.constant;

/**
 * Who asks for the identity check. It is sent to the identity server as "source".
 */
public enum Source {
    UNI_SDK,
    GOD
}
