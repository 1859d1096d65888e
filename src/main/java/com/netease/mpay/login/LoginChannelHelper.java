package com.netease.mpay.login;

import android.content.Context;

/**
 * What a login channel knows of an account. The Douyin channels (cloud 30, mini game 31) hand over
 * the account's verified real name, kept by the login under the account.
 */
public class LoginChannelHelper {
    private static final LoginChannelHelper instance = new LoginChannelHelper();

    public static LoginChannelHelper getInstance() {
        return instance;
    }

    public ForAccount forAccount(String account) {
        return new ForAccount(account);
    }

    public static class ForAccount {
        private final String account;

        ForAccount(String account) {
            this.account = account;
        }

        public String getRealname(Context context) {
            return context.getSharedPreferences("netease_mpay__channel_accounts", Context.MODE_PRIVATE)
                    .getString(account + ".realname", null);
        }
    }

    public static class Types {
        public static final int DOUYIN_CLOUD = 30;
        public static final int DOUYIN_MINI = 31;

        public static boolean supportsRealname(int loginType) {
            return loginType == DOUYIN_CLOUD || loginType == DOUYIN_MINI;
        }
    }
}
