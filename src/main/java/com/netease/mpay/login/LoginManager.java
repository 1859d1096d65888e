package com.netease.mpay.login;

import com.netease.mpay.server.model.AccountList;
import com.netease.mpay.server.response.LoginChannel;

/**
 * State of the login in progress: the game's product id, the server's login config and the
 * accounts a Douyin login may migrate to. The login page sets it up.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private String productId;
    private LoginChannel.ServerConfig config;
    private boolean selfCheckNew;
    private AccountList accountInfo = new AccountList();
    private int platform;

    public static LoginManager getInstance() {
        return instance;
    }

    public void setup(String productId, LoginChannel.ServerConfig config, boolean selfCheckNew) {
        this.productId = productId;
        this.config = config;
        this.selfCheckNew = selfCheckNew;
    }

    /**
     * The platform (1 Android, 2 iOS, 8 Harmony) the user picked; 0 when none was asked.
     */
    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getPlatform() {
        return platform;
    }

    public void setAccountInfo(AccountList accounts) {
        accountInfo = accounts;
    }

    public boolean isChannelEnabled(int type) {
        return config != null && config.hasChannel(null, type);
    }

    public boolean isSelfCheckNew() {
        return selfCheckNew;
    }

    public String getProductId() {
        return productId;
    }

    public AccountList getAccountInfo() {
        return accountInfo;
    }
}
