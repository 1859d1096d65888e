/*
 * Describes an account a Douyin login may migrate to, by name and login type, and picks its icon.
 */
package com.netease.mpay.server.response;

import com.netease.mpay.R;

/**
 * Accounts a Douyin login may migrate to.
 */
public class MigrateInfo {
    public static class Account {
        public String name;
        public int loginType;

        public Account(String name, int loginType) {
            this.name = name;
            this.loginType = loginType;
        }

        public int getIconRes() {
            // Type 21 gets the Douyin icon, and any other type gets the generic account icon.
            return loginType == 21 ? R.drawable.netease_mpay__icon_douyin : R.drawable.netease_mpay__icon_account;
        }
    }
}
