/*
 * Wraps one Dialog whose only content is a ProgressBar: create builds it with the given cancelable
 * flag, show displays it, and dismiss closes it only while it is showing.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A spinner over the page while a task runs.
 */
public class LoadingDialog {
    private final Dialog dialog;

    private LoadingDialog(Activity activity, boolean cancelable) {
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(cancelable);
    }

    public static LoadingDialog create(Activity activity, boolean cancelable) {
        return new LoadingDialog(activity, cancelable);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Checking isShowing first means a dismiss before show, or a second dismiss, does nothing.
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
