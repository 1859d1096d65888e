/*
 * Two-way outcome of the methodId whitelist check, with no data passed in either case.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

/**
 * 渠道 methodId 域名白名单校验结果
 */
public interface MethodIDWhiteListVerifyCallback {
    void onVerifySuccess();

    void onVerifyFailed();
}
