package com.netease.mpay.server.config;

/**
 * Login flags of the server config.
 */
public class LoginFlags {
    public static final int PRIVACY = 1;

    public static boolean isPrivacyEnabled(int loginFlag) {
        return (loginFlag & PRIVACY) != 0;
    }
}
