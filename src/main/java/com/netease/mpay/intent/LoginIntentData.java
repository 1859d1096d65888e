package com.netease.mpay.intent;

import android.content.Intent;
import android.graphics.Bitmap;

import com.netease.mpay.login.activity.LoginActivityHelper;
import com.netease.mpay.server.response.LoginChannel;
import com.netease.mpay.storage.module.LogoutInfo;
import com.netease.mpay.storage.module.UserAccount;
import com.netease.mpay.storage.module.UserAccountList;
import com.netease.mpay.storage.module.UserInfo;

import java.util.ArrayList;

/**
 * Input of the login page: the server's login config and flags, the stored accounts, and what the
 * page is opened for (login; a scanned code to confirm when scanUuid is set; a WeChat QR code to
 * show when wxQrCode is set; a platform to pick first when platforms is set). The listener hears
 * the login or the cancel.
 */
public class LoginIntentData extends IntentData {
    public interface Listener {
        void onLogin(LoginActivityHelper.LoginResult result);

        void onCancel();
    }

    public Listener listener;
    public LoginChannel.ServerConfig config;
    public ArrayList channelList;
    public ArrayList subChannelList;
    public String productId;
    public boolean checkedByDefault;
    public String ruleText;
    public String privacyUrl;
    public String serviceUrl;
    public String helpUrl;
    public int loginFlag;
    public int channelType;
    public int scene;
    public int featureSwitches;
    public UserAccount user;
    public UserAccountList accounts;
    public boolean mockLogin;
    /** What the carrier's pre-check gave for one-pass login, when it ran. */
    public String onePassToken;
    public String onePassCarrier;
    /** Bits of the platforms to pick from: 1 Android, 2 iOS, 8 Harmony. */
    public int platforms;
    public String scanUuid;
    public UserInfo scanUser;
    public LogoutInfo logoutInfo;
    public Bitmap wxQrCode;

    public LoginIntentData(LaunchParams params, Listener listener) {
        super(params);
        this.listener = listener;
    }

    public LoginIntentData(Intent intent) {
        super(intent);
        if (!(source instanceof LoginIntentData)) {
            return;
        }
        LoginIntentData s = (LoginIntentData) source;
        listener = s.listener;
        config = s.config;
        channelList = s.channelList;
        subChannelList = s.subChannelList;
        productId = s.productId;
        checkedByDefault = s.checkedByDefault;
        ruleText = s.ruleText;
        privacyUrl = s.privacyUrl;
        serviceUrl = s.serviceUrl;
        helpUrl = s.helpUrl;
        loginFlag = s.loginFlag;
        channelType = s.channelType;
        scene = s.scene;
        featureSwitches = s.featureSwitches;
        user = s.user;
        accounts = s.accounts;
        mockLogin = s.mockLogin;
        onePassToken = s.onePassToken;
        onePassCarrier = s.onePassCarrier;
        platforms = s.platforms;
        scanUuid = s.scanUuid;
        scanUser = s.scanUser;
        logoutInfo = s.logoutInfo;
        wxQrCode = s.wxQrCode;
    }

    @Override
    protected void onResult(Object result) {
        if (listener == null) {
            return;
        }
        if (result instanceof LoginActivityHelper.LoginResult) {
            listener.onLogin((LoginActivityHelper.LoginResult) result);
        } else {
            listener.onCancel();
        }
    }
}
