package com.netease.mpay.storage.module;

/**
 * An account stored on the device: its name (mobile, mail or nickname), login channel and token.
 */
public class UserAccount {
    public String account;
    public int loginChannel;
    public String token;

    public UserAccount(String account, int loginChannel, String token) {
        this.account = account;
        this.loginChannel = loginChannel;
        this.token = token;
    }
}
