package com.netease.mpay.storage.module;

/**
 * The logged-in user a scan-code login confirms for.
 */
public class UserInfo {
    public String uid;
    public String account;
    public String token;

    public UserInfo(String uid, String account, String token) {
        this.uid = uid;
        this.account = account;
        this.token = token;
    }
}
