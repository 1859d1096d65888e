/*
 * Confirm handler for the migrate-login warning dialog. It reaches the page through the button
 * listener's owner and calls the page callback's onMigrateConfirm.
 */
package com.netease.mpay.view.subview;

import android.content.DialogInterface;

class MigrateConfirmClickListener implements DialogInterface.OnClickListener {
    final MigrateLoginButtonListener listener;

    MigrateConfirmClickListener(MigrateLoginButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DouyinMigrateLoginView.DouyinMigrateLoginCallback cb = (DouyinMigrateLoginView.DouyinMigrateLoginCallback)listener.owner.callback;
        cb.onMigrateConfirm();
    }
}
