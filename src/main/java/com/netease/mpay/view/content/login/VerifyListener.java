/*
 * Receives verification status updates and error messages.
 */
package com.netease.mpay.view.content.login;

import com.netease.mpay.view.subview.VerifyStatus;

public interface VerifyListener {

    void onVerifyStatus(VerifyStatus.Result status);

    void onVerifyError(String message);
}
