package com.netease.mpay.server.model;

import com.netease.mpay.server.response.MigrateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts of the logged-in Douyin user that a migrate may pick.
 */
public class AccountList {
    public final List<Account> accounts = new ArrayList<>();

    public static class Account extends MigrateInfo.Account {
        public Account(String name, int loginType) {
            super(name, loginType);
        }
    }
}
