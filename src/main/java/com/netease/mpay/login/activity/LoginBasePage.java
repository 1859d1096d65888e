package com.netease.mpay.login.activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.BasePage;
import com.netease.mpay.FeatureSupport;

/**
 * Base of the pages of the login flow.
 */
public abstract class LoginBasePage extends BasePage {
    public LoginBasePage(FragmentActivity activity) {
        super(activity);
        FeatureSupport.init(activity);
    }
}
