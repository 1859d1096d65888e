/*
 * Reads H5 cashier switches from SdkMgr properties. It points the epay SDK at a configured url, or
 * back to its default by passing null.
 */
package com.netease.ntunisdk.h5payment;

import android.content.Context;

import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * H5 收银台插件的配置读取（SdkMgr 属性）与 epay 地址切换
 */
public class Utils {
    private static final String TAG = "UniSDK NeteaseH5Payment";
    private static final String CHANNEL = "netease_h5_payment";

    /**
     * 普通支付 / 签约支付是否走 H5 收银台（"1" 开启）
     */
    public static boolean isConfigH5CheckStand() {
        // Only the exact string "1" turns this on; a missing or different value leaves it off.
        return "1".equals(SdkMgr.getInst().getPropStr("H5_CASHIER_CHECK_STAND"));
    }

    public static boolean isConfigH5SignCheckStand() {
        return "1".equals(SdkMgr.getInst().getPropStr("H5_CASHIER_SIGN_CHECK_STAND"));
    }

    /**
     * 自动切换（H5_CASHIER_AUTO_SWITCH_EPAY_URL 不为 "0"）时，H5 收银台支付期间 epay 使用
     * H5_CASHIER_EPAY_SDK_URL，回落原生支付时恢复 epay 默认地址
     */
    public static void checkEpaySdkUrl(Context context, boolean isH5Pay) {
        // Auto switching is on unless the property is exactly "0", so a missing property still
        // switches.
        if ("0".equals(SdkMgr.getInst().getPropStr("H5_CASHIER_AUTO_SWITCH_EPAY_URL"))) {
            return;
        }
        String url = isH5Pay ? SdkMgr.getInst().getPropStr("H5_CASHIER_EPAY_SDK_URL") : null;
        UniSdkUtils.d(TAG, "checkEpaySdkUrl: " + isH5Pay + " " + url);
        SdkConfig.setEpaySdkUrl(context, url);
    }

    /**
     * 测试环境使用 EPAY_TEST_SDK_URL，否则恢复 epay 默认地址
     */
    public static void switchEpaySdkUrl(Context context, boolean isTest) {
        // Outside the test environment null is passed, which is what selects the epay default.
        String url = isTest ? SdkMgr.getInst().getPropStr("EPAY_TEST_SDK_URL") : null;
        UniSdkUtils.d(TAG, "switchEpaySdkUrl: " + isTest + " " + url);
        SdkConfig.setEpaySdkUrl(context, url);
    }

    public static String getUniSDKVersion() {
        return SdkMgr.getInst().getSDKVersion(CHANNEL);
    }

    /**
     * H5_CASHIER_HARDWARE_ACCELERATION 为 "0" 时关闭收银台硬件加速
     */
    public static boolean isHardwareAccelerationEnabled() {
        // The opposite default to the switches above: a missing property, or any value but "0",
        // keeps acceleration on.
        return !"0".equals(SdkMgr.getInst().getPropStr("H5_CASHIER_HARDWARE_ACCELERATION"));
    }
}
