/*
 * Turns a payment error into a two-button dialog and sends the user's choice to a
 * PayDialogListener given by the polling engine. Each call picks one of two forms, and the only
 * state kept between calls is the activity that supplies strings and hosts the dialog.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.pay.engine.PollOrderResultEngine;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.ErrorDialog;

/**
 * The error dialog of a payment: retry or close; log out instead of retry when offered or when the
 * user was logged out. Cancelling it counts as cancel.
 */
public class PayDialog implements PollOrderResultEngine.PayDialogLauncher {
    private final Activity activity;

    public PayDialog(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showPayDialog(TaskCallback.TaskError err, String errMsg, boolean showLogout, final PayDialogListener listener) {
        // A null message falls back to the generic network error string.
        String msg = errMsg != null ? errMsg : activity.getString(R.string.netease_mpay__network_error);
        ErrorDialog dialog = new ErrorDialog(activity);
        // A logout-type error forces the logout form even when showLogout is false; with err null
        // and showLogout false the retry form is shown.
        if (showLogout || (err != null && err.type == TaskCallback.TaskError.Type.LOGOUT)) {
            // No cancel listener is attached in this form, so only its two buttons reach the
            // listener.
            dialog.show(msg, activity.getString(R.string.netease_mpay__pay_logout), (d, w) -> listener.onLogout(),
                    activity.getString(R.string.netease_mpay__cancel), (d, w) -> listener.onClose(), false);
        } else {
            // Cancelling the dialog, as opposed to pressing a button, reports onCancel, which is
            // separate from the cancel button's onClose.
            dialog.show(msg, activity.getString(R.string.netease_mpay__retry), (d, w) -> listener.onRetry(),
                    activity.getString(R.string.netease_mpay__cancel), (d, w) -> listener.onClose(), true)
                    .setOnCancelListener(d -> listener.onCancel());
        }
    }

    public interface PayDialogListener {
        void onRetry();

        void onClose();

        void onCancel();

        void onLogout();
    }
}
