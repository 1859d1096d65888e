package com.netease.mpay.storage.module;

/**
 * A stored account as the user list shows it.
 */
public class UserRecord extends UserAccount {
    public UserRecord(String account, int loginChannel, String token) {
        super(account, loginChannel, token);
    }
}
