/*
 * Opens Epay's password-free pay for one user and game, passes the payload through, and turns the
 * SDK's boolean result into a PasswdFreePayCallback call. The ids are fixed at construction, so
 * one instance serves one user in one game.
 */
package com.netease.mpay.pay.onesteppay;

import android.app.Activity;

import com.netease.epay.sdk.core.EpayHelper;
import com.netease.mpay.pay.common.PasswdFreePayCallback;

/**
 * Opens password-free pay of the user's Epay account.
 */
public class EpayOneStepPay {
    private final Activity activity;
    private final String userId;
    private final String gameId;

    public EpayOneStepPay(Activity activity, String userId, String gameId) {
        this.activity = activity;
        this.userId = userId;
        this.gameId = gameId;
    }

    public void openPasswdFreePay(String payload, final PasswdFreePayCallback callback) {
        EpayHelper.openPasswdFreePay(activity, userId, gameId, payload, new EpayHelper.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                // true maps to onSuccess and false to onFailure.
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
    }
}
