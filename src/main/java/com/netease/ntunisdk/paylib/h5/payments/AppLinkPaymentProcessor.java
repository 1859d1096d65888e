/*
 * Each instance binds one method key to one app package. processPay checks that the package is
 * installed, opens the link restricted to that package, and answers the page's callbackId exactly
 * once on every path.
 */
package com.netease.ntunisdk.paylib.h5.payments;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.util.ConfigUtil;

/**
 * 经支付应用的链接调起支付：页面给出支付链接，由已安装的支付应用完成支付，
 * 页面之后自行查询订单。回给页面的 result：0 已调起，1 未调起
 */
public class AppLinkPaymentProcessor implements H5PaymentProcessor {
    private static final String TAG = "AppLinkPaymentProcessor";

    private final String methodKey;
    private final String packageName;

    public AppLinkPaymentProcessor(String methodKey, String packageName) {
        this.methodKey = methodKey;
        this.packageName = packageName;
    }

    @Override
    public boolean checkPaymentEnvironment(UniH5PayActivity activity) {
        // Returns true when the package is missing, so true means the app cannot be used.
        return !ConfigUtil.hasPackageInstalled(activity, packageName);
    }

    @Override
    public void processPay(UniH5PayActivity activity, String payUrl, String methodParams, String callbackId) {
        if (TextUtils.isEmpty(payUrl) || checkPaymentEnvironment(activity)) {
            H5PaymentCallback.notifyPaymentResult(activity, callbackId, methodKey, 1, "app not installed or url empty");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
            // Restricting the intent to the package stops any other app from handling the link; if
            // that app has no matching activity, startActivity throws and the catch reports result
            // 1.
            intent.setPackage(packageName);
            activity.startActivity(intent);
            H5PaymentCallback.notifyPaymentResult(activity, callbackId, methodKey, 0, payUrl);
        } catch (Exception e) {
            LogHelper.e(TAG, "open pay app failed", e);
            H5PaymentCallback.notifyPaymentResult(activity, callbackId, methodKey, 1, e.getMessage());
        }
    }
}
