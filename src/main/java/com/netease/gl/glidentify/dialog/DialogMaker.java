/*
 * Keeps a single static ProgressDialog. showLoadingDialog dismisses any earlier dialog before it
 * creates one for the given context. dismissProgressDialog is safe to call repeatedly, since it
 * clears the field.
 */
package com.netease.gl.glidentify.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** One loading dialog at a time: showing another replaces it. */
public class DialogMaker {

    private static ProgressDialog sProgressDialog;

    public static void showLoadingDialog(Context context, String message) {
        dismissProgressDialog();
        sProgressDialog = new ProgressDialog(context);
        sProgressDialog.setMessage(message);
        // Back cannot close it; only dismissProgressDialog can. Every show therefore needs a
        // matching dismiss.
        sProgressDialog.setCancelable(false);
        sProgressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (sProgressDialog != null) {
            if (sProgressDialog.isShowing()) {
                sProgressDialog.dismiss();
            }
            sProgressDialog = null;
        }
    }
}
