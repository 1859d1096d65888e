package com.netease.mpay.storage.module;

/**
 * Why the last user was logged out; shown on the scan-code page.
 */
public class LogoutInfo {
    public String message;

    public LogoutInfo(String message) {
        this.message = message;
    }
}
