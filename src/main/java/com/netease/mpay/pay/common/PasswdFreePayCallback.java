/*
 * Reports whether a password-free pay request succeeded or failed.
 */
package com.netease.mpay.pay.common;

public interface PasswdFreePayCallback {
    void onSuccess();

    void onFailure();
}
