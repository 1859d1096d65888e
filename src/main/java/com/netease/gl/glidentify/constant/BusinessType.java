package com.netease.gl.glidentify.constant;

/**
 * What the identity check is for. It is sent to the identity server as "business_type".
 */
public enum BusinessType {
    LOGIN
}
