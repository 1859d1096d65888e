/*
 * Holds the inputs of one login screen, used by LoginLayout as its data to choose pages and build
 * the privacy text. The server config and display options are fixed at construction. Saved-account
 * storage is attached afterwards with bindStorage, and the mock flag and one-pass verify info can
 * change later. The setters return this, so calls can be chained after the constructor.
 */
package com.netease.mpay.view.content.login;

import com.netease.mpay.server.response.LoginChannel;
import com.netease.mpay.storage.module.UserAccount;
import com.netease.mpay.storage.module.UserAccountList;
import com.netease.mpay.view.subview.OnePassSubview;

import java.util.ArrayList;

public class LoginParams {
    final LoginChannel.ServerConfig serverLoginInfo;
    final ArrayList channelList;
    final ArrayList subChannelList;
    final String productId;
    final boolean checkedByDefault;
    final String ruleText;
    final int loginFlag;
    final int channelType;
    final int scene;
    UserAccount userStorage;
    UserAccountList accountStorage;
    boolean mockLogin = false;
    /**
     * volatile, so a value written by setVerifyTask from any thread is seen by later reads when
     * pages are chosen.
     */
    volatile OnePassSubview.OnePassInfo pendingVerify;

    public LoginParams(LoginChannel.ServerConfig serverLoginInfo, ArrayList channelList,
                         ArrayList subChannelList,
                         String productId, boolean checkedByDefault, String ruleText, int loginFlag, int channelType, int scene) {
        this.serverLoginInfo = serverLoginInfo;
        this.channelList = channelList;
        this.subChannelList = subChannelList;
        this.productId = productId;
        this.checkedByDefault = checkedByDefault;
        this.ruleText = ruleText;
        this.loginFlag = loginFlag;
        pendingVerify = null;
        this.channelType = channelType;
        this.scene = scene;
    }

    public LoginParams bindStorage(UserAccount userStorage, UserAccountList accountStorage) {
        this.userStorage = userStorage;
        this.accountStorage = accountStorage;
        return this;
    }

    /**
     * True only with exactly one saved account that is non-null and has loginChannel 17; null
     * storage gives false.
     */
    public boolean isSingleSmsAccount(){
        if (accountStorage != null && accountStorage.accounts.size() == 1
                && accountStorage.accounts.get(0) != null
                && ((UserAccount) accountStorage.accounts.get(0)).loginChannel == 17){
            return true;
        }
        return false;
    }

    /**
     * Null storage and an empty account list both count as empty; this decides between the channel
     * pages and the saved-account or QR page.
     */
    public boolean isAccountEmpty() {
       if (accountStorage == null || accountStorage.accounts.isEmpty()){
           return true;
       }
       return false;
    }

    public boolean isAuthNeeded() {
        return serverLoginInfo.isAuthNeeded();
    }

    public LoginParams setMockLogin(boolean value) {
        mockLogin = value;
        return this;
    }
    /**
     * Each call replaces any earlier info, and the loginFlag fixed at construction is added to the
     * three values given.
     */
    public LoginParams setVerifyTask(String token, String channelId, String productId) {
        pendingVerify = new OnePassSubview.OnePassInfo(token, channelId, productId, loginFlag);
        return this;
    }
}
