package com.netease.mpay.login.activity;

import android.text.TextUtils;

import com.netease.mpay.storage.module.UserInfo;

public class UserChecker {
    /**
     * A user with an id and a token.
     */
    public static boolean isValidUser(UserInfo user) {
        return user != null && !TextUtils.isEmpty(user.uid) && !TextUtils.isEmpty(user.token);
    }
}
