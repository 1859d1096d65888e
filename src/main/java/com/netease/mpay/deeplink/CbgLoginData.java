package com.netease.mpay.deeplink;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * A login request from another app: the answer goes to callbackUrl in package pkgName.
 */
public class CbgLoginData {
    public final String type;
    public final String reqCode;
    public final String callbackUrl;
    public final String pkgName;

    public CbgLoginData(String type, String reqCode, String callbackUrl, String pkgName) {
        this.type = type;
        this.reqCode = reqCode;
        this.callbackUrl = callbackUrl;
        this.pkgName = pkgName;
    }

    /**
     * Every field given, and the app to answer is installed.
     */
    public boolean isValid(Context context) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(reqCode) || TextUtils.isEmpty(callbackUrl) || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
