/*
 * Base for plugins that need the SdkBase contract without login, account center or their own
 * payment. These overrides do nothing, and both session and uid read as empty strings, so
 * subclasses implement only the rest.
 */
package com.netease.ntunisdk.h5payment;

import android.content.Context;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

/**
 * 第二渠道插件的基类：无登录、无账号中心、无自有支付，这些接口为空实现
 */
public abstract class StubSdkBase extends SdkBase {

    public StubSdkBase(Context context) {
        super(context);
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void checkOrder(OrderInfo order) {
    }

    @Override
    public String getLoginSession() {
        return "";
    }

    @Override
    public String getLoginUid() {
        return "";
    }
}
