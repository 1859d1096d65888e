/*
 * Listener for the error dialog shown after a failed poll query. Retry, close and cancel all
 * resume polling with the failed query's delay, while logout ends polling by reporting code 3 with
 * the error message.
 */
package com.netease.mpay.pay.engine;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.pay.activity.PayDialog;

class PollDialogCallback implements PayDialog.PayDialogListener {
    final PollTaskCallback taskCallback;
    final String message;

    PollDialogCallback(PollTaskCallback taskCallback, String message) {
        this.taskCallback = taskCallback;
        this.message = message;
    }

    @Override
    public void onRetry() {
        taskCallback.engine.scheduleQuery(taskCallback.delay);
    }

    @Override
    public void onClose() {
        taskCallback.engine.scheduleQuery(taskCallback.delay);
    }

    @Override
    public void onCancel() {
        taskCallback.engine.scheduleQuery(taskCallback.delay);
    }

    @Override
    public void onLogout() {
        // Reports directly, without checking whether a stop was requested.
        taskCallback.engine.resultHandler.onResult(3, PaymentResult.USER_LOGOUT, message);
    }
}
