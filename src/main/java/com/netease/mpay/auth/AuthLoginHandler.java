package com.netease.mpay.auth;

import android.app.Activity;

import com.netease.mpay.Logger2;
import com.netease.mpay.deeplink.DeepLinkManager;

/**
 * The answer of the app a login was handed to: it replaces the login started by link, and the
 * result is kept for the login page.
 */
public class AuthLoginHandler {
    private final Activity activity;

    public AuthLoginHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleLoginResult(boolean success) {
        Logger2.info("AuthLoginHandler: login result " + success);
        DeepLinkManager.getInstance().handleAuthResult(activity, success);
    }
}
